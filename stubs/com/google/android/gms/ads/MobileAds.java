// Stand-in for Google Mobile Ads (play-services-ads): MobileAds.initialize, which only records
// that it ran. No ad service is reached.
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {
    private static volatile boolean initialized;

    private MobileAds() {}

    public static void initialize(Context context) {
        if (context == null) throw new IllegalArgumentException("context is null");
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
