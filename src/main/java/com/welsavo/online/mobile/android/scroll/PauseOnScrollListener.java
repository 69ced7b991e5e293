/*
 * Pauses the image loader while a RecyclerView is dragged or settling, as chosen by the two flags,
 * and resumes it once scrolling is idle. Every scroll callback is then passed on to an optional
 * wrapped listener, so callers keep their own scroll handling.
 */
package com.welsavo.online.mobile.android.scroll;

import android.support.v7.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;

public class PauseOnScrollListener extends RecyclerView.OnScrollListener {

    private ImageLoader imageLoader;

    private final boolean pauseOnDrag;
    private final boolean pauseOnSettle;
    private final RecyclerView.OnScrollListener wrappedListener;

    public PauseOnScrollListener(ImageLoader imageLoader, boolean pauseOnDrag,
                                 boolean pauseOnSettle, RecyclerView.OnScrollListener customListener) {
        this.imageLoader = imageLoader;
        this.pauseOnDrag = pauseOnDrag;
        this.pauseOnSettle = pauseOnSettle;
        this.wrappedListener = customListener;
    }

    @Override
    public void onScrollStateChanged(RecyclerView view, int scrollState) {
        // Idle resumes regardless of the flags, so a pause from either moving state is always
        // undone when the list stops; any other state value changes nothing on the loader.
        switch (scrollState) {
            case RecyclerView.SCROLL_STATE_IDLE:
                imageLoader.resume();
                break;
            case RecyclerView.SCROLL_STATE_DRAGGING:
                if (pauseOnDrag) {
                    imageLoader.pause();
                }
                break;
            case RecyclerView.SCROLL_STATE_SETTLING:
                if (pauseOnSettle) {
                    imageLoader.pause();
                }
                break;
        }
        // Forwarded after the loader has been updated; a null wrapped listener simply means
        // nothing else is told.
        if (wrappedListener != null) {
            wrappedListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScrolled(RecyclerView view, int dx, int dy) {
        if (wrappedListener != null) {
            wrappedListener.onScrolled(view, dx, dy);
        }
    }
}
