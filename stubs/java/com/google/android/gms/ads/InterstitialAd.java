// Stand-in for Google Mobile Ads' (legacy API) InterstitialAd: nothing is fetched or shown.
// loadAd marks it loaded and tells the listener onAdLoaded; show() on a loaded ad ends at once as
// a closed ad (no longer loaded, then onAdClosed); show() on an unloaded ad does nothing.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {

    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    /** Accepted and ignored: no ad server is contacted. */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        loaded = true;
        if (adListener != null) {
            adListener.onAdLoaded();
        }
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        if (adListener != null) {
            adListener.onAdClosed();
        }
    }
}
