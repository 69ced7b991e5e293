// Stand-in for Google Mobile Ads' AdListener: only the three callbacks the app overrides, all
// empty by default.
package com.google.android.gms.ads;

public abstract class AdListener {

    public AdListener() {
    }

    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
