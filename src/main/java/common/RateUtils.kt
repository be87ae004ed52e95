package common

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Build
import app.base.showToast
import app.logging.AppLogger
import app.settings.AppActivity
import com.midatec.passwords.R

/** The app's store page: rating it, and whether there is a store (for rating and buying) at all. */
object RateUtils {

    /** False on Amazon devices, which have no Play Store. */
    @JvmStatic
    fun isAvailable(): Boolean = !"Amazon".equals(Build.MANUFACTURER, ignoreCase = true)

    fun openStore(activity: AppActivity) {
        activity.setLockEnabled(false)
        val packageName = activity.packageName
        try {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
        } catch (noMarket: ActivityNotFoundException) {
            try {
                activity.startActivity(Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=$packageName")))
            } catch (e: ActivityNotFoundException) {
                AppLogger.log("No app opens the store page")
                showToast(activity, activity.getString(R.string.no_app_found))
            }
        }
    }
}
