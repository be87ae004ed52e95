/*
 * Opens a web page whose address comes from a string resource, using a view intent. When no
 * installed app can handle it, a toast tells the user instead of the app crashing.
 */
package app.util

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import app.base.showToast
import app.logging.AppLogger
import app.settings.AppActivity
import com.midatec.passwords.R

/** Opens the app's web pages (settings more_apps_url and privacy_policy_url) in the browser. */
object LinkOpener {

    fun openMoreApps(activity: AppActivity) = openUrl(activity, activity.getString(R.string.more_apps_url))

    fun openPrivacyPolicy(activity: AppActivity) = openUrl(activity, activity.getString(R.string.privacy_policy_url))

    private fun openUrl(activity: AppActivity, url: String) {
        try {
            // Uri.parse does not check the text, so only startActivity reports that nothing can
            // open it.
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (e: ActivityNotFoundException) {
            AppLogger.log("No app opens $url")
            showToast(activity, activity.getString(R.string.no_app_found))
        }
    }
}
