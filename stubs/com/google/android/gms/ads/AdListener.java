// Stand-in for Google Mobile Ads (play-services-ads): AdListener, the ad lifecycle callbacks
// (all do nothing unless overridden).
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {}

    public void onAdFailedToLoad(LoadAdError error) {}

    public void onAdOpened() {}

    public void onAdClosed() {}

    public void onAdClicked() {}

    public void onAdImpression() {}
}
