/*
 * Shows ads in containers that the caller supplies, and does nothing when the activity reports
 * itself ad-free. For native ads, an AdLoader fetches a NativeAd, and populateNativeAdView then
 * inflates a NativeAdView, registers and fills its asset views, binds the ad and adds the view to
 * the container at the requested width. For banners, an AdView is added hidden next to a grey
 * placeholder text, and BannerLoadedListener swaps the placeholder for the banner once it loads.
 * Native load failures are only logged.
 */
package app.ads.display

import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView
import app.base.BaseActivity
import app.base.animateIn
import app.base.isAdFree
import app.base.isBannerEnabled
import app.logging.AppLogger
import app.settings.AppActivity
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.midatec.passwords.R

object AdsHelper {
    private fun populateNativeAdView(
        activity: BaseActivity,
        adContainer: RelativeLayout,
        width: Int,
        nativeAd: NativeAd
    ) {
        (activity.layoutInflater.inflate(
            R.layout.view_admob_native, null
        ) as NativeAdView).apply rel@{
            // CENTER_CROP scales the media until it fills the media area and crops any overflow,
            // so media of any aspect ratio leaves no empty bands.
            val mediaView = findViewById<MediaView>(R.id.ad_media).apply { setImageScaleType(ImageView.ScaleType.CENTER_CROP) }
            // The asset views are registered with the NativeAdView before setNativeAd is called,
            // so the ad is bound to views that are already known.
            setMediaView(mediaView)
            setHeadlineView(findViewById(R.id.ad_headline))
            setBodyView(findViewById(R.id.ad_body))
            setCallToActionView(findViewById(R.id.ad_call_to_action))
            setIconView(findViewById(R.id.ad_app_icon))

            with(nativeAd) {
                (this@rel.headlineView as TextView).text = headline
                // A missing body or call to action becomes INVISIBLE and keeps its space, so the
                // layout does not shift, while a missing icon becomes GONE and collapses.
                if (body == null) {
                    bodyView?.visibility = View.INVISIBLE
                } else {
                    bodyView?.visibility = View.VISIBLE
                    (bodyView as TextView).text = body
                }
                if (callToAction == null) {
                    callToActionView?.visibility = View.INVISIBLE
                } else {
                    callToActionView?.visibility = View.VISIBLE
                    (callToActionView as TextView).text = callToAction
                }
                if (icon == null) {
                    iconView?.visibility = View.GONE
                } else {
                    (iconView as ImageView).setImageDrawable(icon?.drawable)
                    iconView?.visibility = View.VISIBLE
                }

                // The view was inflated with a null root, so it has no layout params until addView
                // gives it default ones; the width can only be set after it is added.
                this@rel.setNativeAd(this)
                adContainer.addView(this@rel)
                (layoutParams as ViewGroup.LayoutParams).width = width
            }
        }
    }

    fun release() {

    }

    /**
     * Each ad the loader returns is passed to populateNativeAdView, and any load failure goes to
     * LoadErrorLogger.
     */
    fun loadNativeAd(activity: BaseActivity, adContainer: RelativeLayout, width: Int) {
        if (!activity.isAdFree()) {
            AdLoader.Builder(activity, "YOUR_NATIVE_AD_UNIT_ID")
                .forNativeAd { nativeAd: NativeAd ->
                    populateNativeAdView(activity, adContainer, width, nativeAd)
                }.withAdListener(LoadErrorLogger())
                .build().loadAd(AdRequest.Builder().build())
        }
    }

    /**
     * Records only the failure message; a failed native load adds nothing to the container.
     */
    class LoadErrorLogger internal constructor() : AdListener() {
        override fun onAdFailedToLoad(loadAdError: LoadAdError) {
            super.onAdFailedToLoad(loadAdError)
            AppLogger.log("Error : ${loadAdError.message}")
        }

        override fun onAdLoaded() {
            super.onAdLoaded()
        }
    }

    fun loadBannerAd(adContainerView: FrameLayout, activity: AppActivity) {
        // A banner needs both conditions: the activity is not ad-free and banners are enabled.
        if (!activity.isAdFree() && activity.isBannerEnabled()) {

            val adView = AdView(activity).apply {
                adUnitId = "YOUR_BANNER_AD_UNIT_ID"
                adSize = activity.bannerAdSize()
            }
            adContainerView.addView(adView)
            // Setting the container height before the ad arrives reserves the banner's space, so
            // surrounding content does not jump when the banner appears.
            adContainerView.layoutParams.height = activity.bannerHeight()
            val placeholder = TextView(activity).apply {
                text = "Sponsor content Loading..."
                layoutParams =
                    RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT).also {
                        it.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE)
                    }
                gravity = Gravity.CENTER
                setBackgroundColor(Color.parseColor("#E0E0E0"))
            }
            adContainerView.addView(placeholder)
            // The banner stays hidden behind the placeholder until BannerLoadedListener reveals
            // it.
            adView.visibility = View.GONE
            // Set an AdListener to handle the ad lifecycle events.
            adView.adListener = BannerLoadedListener(adContainerView, placeholder, adView)
            // Load an ad into the AdView.
            adView.loadAd(AdRequest.Builder().build())
        }
    }

    /**
     * When onAdLoaded() fires, the placeholder is swapped for the banner. If it never fires, the
     * placeholder stays and adView remains GONE.
     */
    class BannerLoadedListener internal constructor(
        internal val adContainerView: FrameLayout,
        internal val placeholder: TextView,
        internal val adView: AdView
    ) : AdListener() {
        override fun onAdLoaded() {
            super.onAdLoaded()
            // If onAdLoaded fires again later, the placeholder is no longer a child, and
            // removeView on a non-child does nothing.
            adContainerView.removeView(placeholder)
            adView.visibility = View.VISIBLE
            animateIn(adView, 300)
        }
    }
}
