// Stand-in for Google Mobile Ads' (legacy API) MobileAds: initialize does nothing; no ad SDK runs.
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {

    private MobileAds() {
    }

    public static void initialize(Context context, String applicationCode) {
    }
}
