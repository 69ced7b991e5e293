/*
 * Draws a themed divider after each child of a RecyclerView laid out in one direction. The
 * constructor reads the theme's list divider drawable and fixes the orientation. getItemOffsets
 * reserves a gap the size of the divider after every item, and onDraw paints the divider into that
 * gap through drawVertical or drawHorizontal. setOrientation accepts only LinearLayoutManager's
 * two values, so testing for VERTICAL alone decides both branches.
 */
package com.welsavo.online.mobile.android.decoration;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * An implementation of {@link RecyclerView.ItemDecoration} to add dividers between
 * {@link RecyclerView} items.
 */
public class ListDividerDecoration extends RecyclerView.ItemDecoration {

	/**
	 * A single-entry attribute list, so the divider is read from index 0 of the styled attributes.
	 */
	private static final int[] ATTRS = new int[] {
			android.R.attr.listDivider
	};


	private Drawable divider;
	private int orientation;


	public ListDividerDecoration(final Context ctx, final int orientation) {
		final TypedArray typedArray = ctx.obtainStyledAttributes(ATTRS);
		divider = typedArray.getDrawable(0);

		// A TypedArray comes from a shared pool and must be recycled; the drawable has already
		// been taken out of it.
		typedArray.recycle();

		setOrientation(orientation);
	}


	/**
	 * Only VERTICAL and HORIZONTAL are accepted; any other value throws and leaves the
	 * current orientation unchanged.
	 */
	public void setOrientation(final int orientation) {
		if (orientation == LinearLayoutManager.VERTICAL || orientation == LinearLayoutManager.HORIZONTAL) {
			this.orientation = orientation;
			return;
		}

		throw new IllegalArgumentException("invalid orientation");
	}


	@Override
	public void onDraw(final Canvas canvas, final RecyclerView parent) {
		if (orientation == LinearLayoutManager.VERTICAL) {
			drawVertical(canvas, parent);
		} else {
			drawHorizontal(canvas, parent);
		}
	}


	@Override
	public void getItemOffsets(final Rect outRect, final int itemPosition, final RecyclerView parent) {
		if (orientation == LinearLayoutManager.VERTICAL) {
			// Vertical lists get the gap under each item; with a 2 px tall divider, every item is
			// followed by 2 px of empty space.
			outRect.set(0, 0, 0, divider.getIntrinsicHeight());
		} else {
			outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
		}
	}


	public void drawVertical(final Canvas canvas, final RecyclerView parent) {
		final int left = parent.getPaddingLeft();
		// Dividers span the list's width minus its left and right padding.
		final int right = parent.getWidth() - parent.getPaddingRight();

		final int childCount = parent.getChildCount();
		for (int i = 0; i < childCount; i++) {
			final View view = parent.getChildAt(i);

			final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
			// Adds the bottom margin and the rounded value from ViewCompat.getTranslationY so the divider follows the
			// item's drawn position.
			final int top = view.getBottom() + params.bottomMargin + Math.round(ViewCompat.getTranslationY(view));
			final int bottom = top + divider.getIntrinsicHeight();
			divider.setBounds(left, top, right, bottom);
			divider.draw(canvas);
		}
	}


	public void drawHorizontal(final Canvas canvas, final RecyclerView parent) {
		final int top = parent.getPaddingTop();
		// Column dividers run from the top padding down to the height minus the bottom padding.
		final int bottom = parent.getHeight() - parent.getPaddingBottom();

		final int childCount = parent.getChildCount();
		for (int i = 0; i < childCount; i++) {
			final View view = parent.getChildAt(i);

			final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
			final int left = view.getRight() + params.rightMargin + Math.round(ViewCompat.getTranslationX(view));
			final int right = left + divider.getIntrinsicWidth();
			divider.setBounds(left, top, right, bottom);
			divider.draw(canvas);
		}
	}

}
