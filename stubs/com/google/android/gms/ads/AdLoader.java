// Stand-in for Google Mobile Ads (play-services-ads): AdLoader for native ads. loadAd serves one
// plain NativeAd (headline, body, call to action and a coloured icon) to the native ad listener
// and then calls onAdLoaded, both on the main looper as the ad service's answer would arrive;
// an empty ad unit id makes it report onAdFailedToLoad instead.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.nativead.NativeAd;

/**
 * Reaches no ad service: each successful loadAd serves a new fixed sample ad, while the Google
 * Mobile Ads loader fetches its ads over the network.
 */
public final class AdLoader {
    private final String adUnitId;
    private final NativeAd.OnNativeAdLoadedListener nativeListener;
    private final AdListener adListener;

    private AdLoader(Builder builder) {
        this.adUnitId = builder.adUnitId;
        this.nativeListener = builder.nativeListener;
        this.adListener = builder.adListener;
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            // These are the only failures here; no network or no-fill error is ever reported.
            if (request == null || adUnitId == null || adUnitId.isEmpty()) {
                if (adListener != null) {
                    adListener.onAdFailedToLoad(new LoadAdError(AdView.ERROR_CODE_INVALID_REQUEST,
                            "Invalid request: the ad unit id must be set"));
                }
                return;
            }
            if (nativeListener != null) {
                nativeListener.onNativeAdLoaded(new PlainNativeAd());
            }
            if (adListener != null) {
                adListener.onAdLoaded();
            }
        });
    }

    public static final class Builder {
        private final String adUnitId;
        private NativeAd.OnNativeAdLoadedListener nativeListener;
        private AdListener adListener;

        public Builder(Context context, String adUnitId) {
            if (context == null) throw new IllegalArgumentException("context is null");
            this.adUnitId = adUnitId;
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            this.nativeListener = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            this.adListener = listener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }

    /** The one plain ad this stand-in serves. */
    private static final class PlainNativeAd extends NativeAd {
        private final Image icon = new Image() {
            private final Drawable drawable = new ColorDrawable(Color.rgb(0x42, 0x85, 0xF4));

            @Override
            public Drawable getDrawable() {
                return drawable;
            }
        };
        private boolean destroyed;

        @Override
        public String getHeadline() {
            return destroyed ? null : "Sample ad";
        }

        @Override
        public String getBody() {
            return destroyed ? null : "A plain ad served by the stand-in ad loader.";
        }

        @Override
        public String getCallToAction() {
            return destroyed ? null : "Open";
        }

        @Override
        public Image getIcon() {
            return destroyed ? null : icon;
        }

        @Override
        public void destroy() {
            destroyed = true;
        }
    }
}
