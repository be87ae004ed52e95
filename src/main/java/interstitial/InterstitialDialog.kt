package interstitial

import android.app.Dialog
import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import app.ads.display.AdsHelper
import app.settings.AppActivity
import com.midatec.passwords.R

/**
 * A full-screen native ad with a close button, shown for unpaid users when they leave the screen.
 * However it closes (close button, back, dismiss), the activity finishes.
 */
class InterstitialDialog(private val activity: AppActivity) {
    private val dialog = Dialog(activity, android.R.style.Theme_Light_NoTitleBar_Fullscreen)

    init {
        val adContainer = RelativeLayout(activity)
        val closeButton = Button(activity).apply {
            text = activity.getString(R.string.interstitial_close)
            setOnClickListener { dialog.dismiss() }
        }
        val root = LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(Color.WHITE)
            addView(closeButton, LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply { gravity = Gravity.END })
            addView(adContainer, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
        }
        dialog.setContentView(root)
        dialog.setOnDismissListener { activity.finish() }
        // The ad loads now, so it is there when back is pressed.
        AdsHelper.loadNativeAd(activity, adContainer, activity.resources.displayMetrics.widthPixels)
    }

    fun show() = dialog.show()
}
