package com.welsavo.online.mobile.android.scroll;

import android.support.v7.widget.RecyclerView;

import com.b.a.b.d_2;

/**
 * Relays every scroll event to an optional wrapped listener after pausing or resuming the image
 * loader for the new scroll state.
 */
public class PauseOnScrollListener extends RecyclerView.OnScrollListener {

    private d_2 imageLoader;

    private final boolean pauseOnDrag;
    private final boolean pauseOnSettle;
    private final RecyclerView.OnScrollListener wrappedListener;

    public PauseOnScrollListener(d_2 imageLoader, boolean pauseOnDrag,
                                 boolean pauseOnSettle, RecyclerView.OnScrollListener customListener) {
        this.imageLoader = imageLoader;
        this.pauseOnDrag = pauseOnDrag;
        this.pauseOnSettle = pauseOnSettle;
        this.wrappedListener = customListener;
    }

    @Override
    public void onScrollStateChanged(RecyclerView view, int scrollState) {
        switch (scrollState) {
            // Idle always resumes loading, whatever the two flags say.
            case RecyclerView.SCROLL_STATE_IDLE:
                imageLoader.c();
                break;
            case RecyclerView.SCROLL_STATE_DRAGGING:
                if (pauseOnDrag) {
                    imageLoader.b();
                }
                break;
            case RecyclerView.SCROLL_STATE_SETTLING:
                if (pauseOnSettle) {
                    imageLoader.b();
                }
                break;
        }
        // The wrapped listener is notified after the loader calls, and null means nothing is
        // forwarded.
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
