/*
 * Ad listener that only writes an info log line for three ad events: loaded, closed, and failed to
 * load together with its error code. Nothing else reacts to these events here.
 */
package com.welsavo.online.mobile.android.util;

import android.util.Log;

import com.google.android.gms.ads.AdListener;

/**
 * Banner ad listener: logs the ad events.
 */
public class AdLoadListener extends AdListener {

    @Override
    public void onAdLoaded() {
        Log.i("== AdLoadListener ->", "=== onAdLoaded()");
    }

    @Override
    public void onAdClosed() {
        Log.i("== AdLoadListener ->", "=== onAdClosed()");
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        Log.i("== AdLoadListener ->", "=== onAdFailedToLoad() => " + errorCode);
    }
}
