package app.ads.display

import android.content.Context
import android.content.SharedPreferences
import androidx.preference.PreferenceManager

/**
 * The app's stored settings, in the default shared preferences, where the settings screen keeps
 * its switches (unlock_with_finger, intruder_selfie) and theme (app_theme_val) under their keys.
 */
object PrefsManager {
    private fun prefs(context: Context): SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)

    private fun put(context: Context, edit: SharedPreferences.Editor.() -> Unit) = prefs(context).edit().apply(edit).apply()

    /** "0" light, "1" dark, "2" follow the system. */
    @JvmStatic fun getTheme(context: Context): String = prefs(context).getString("app_theme_val", "2") ?: "2"

    @JvmStatic fun getPinLength(context: Context): Int = prefs(context).getInt("pin_length", 4)
    @JvmStatic fun savePinLength(context: Context, length: Int) = put(context) { putInt("pin_length", length) }

    @JvmStatic fun isBiometricEnabled(context: Context): Boolean = prefs(context).getBoolean("unlock_with_finger", false)
    @JvmStatic fun isIntruderCaptureEnabled(context: Context): Boolean = prefs(context).getBoolean("intruder_selfie", false)

    /** The recovery e-mail, which is also the key that every entry is encrypted with. */
    @JvmStatic fun getEmail(context: Context): String = prefs(context).getString("recovery_email", "") ?: ""
    @JvmStatic fun setRecoveryEmail(context: Context, email: String) = put(context) { putString("recovery_email", email) }

    @JvmStatic fun hasEmailAndPin(context: Context): Boolean =
        getEmail(context).isNotEmpty() && NotesDatabase.getLoginPassword(context).isNotEmpty()

    /** Wrong PINs allowed before the intruder photo. */
    @JvmStatic fun getMaxAttempts(context: Context): Int = prefs(context).getInt("max_attempts", 3)

    /** Intruder photos taken since the intruder log was last shown. */
    @JvmStatic fun getIntruderCount(context: Context): Int = prefs(context).getInt("intruder_count", 0)
    @JvmStatic fun setIntruderCount(context: Context, count: Int) = put(context) { putInt("intruder_count", count) }

    /** When the PIN was last e-mailed, epoch milliseconds as text; "" when never. */
    @JvmStatic fun getLastPinSentTime(context: Context): String = prefs(context).getString("last_pin_mail", "") ?: ""
    @JvmStatic fun setLastPinSentTime(context: Context, time: String) = put(context) { putString("last_pin_mail", time) }

    @JvmStatic fun getCategoryIndex(context: Context): Int = prefs(context).getInt("category_index", 0)
    @JvmStatic fun setCategoryIndex(context: Context, index: Int) = put(context) { putInt("category_index", index) }

    @JvmStatic fun getShowIcons(context: Context): Boolean = prefs(context).getBoolean("show_icons", true)

    /** 0 by title, 1 newest first. */
    @JvmStatic fun getSortOrder(context: Context): Int = prefs(context).getInt("sort_order", 0)
    @JvmStatic fun setSortOrder(context: Context, order: Int) = put(context) { putInt("sort_order", order) }

    @JvmStatic fun isRated(context: Context): Boolean = prefs(context).getBoolean("rated", false)
    @JvmStatic fun setRated(context: Context, rated: Boolean) = put(context) { putBoolean("rated", rated) }

    @JvmStatic fun getPromptCount(context: Context): Int = prefs(context).getInt("prompt_count", 0)
    @JvmStatic fun setPromptCount(context: Context, count: Int) = put(context) { putInt("prompt_count", count) }

    /** The editor's text size, in sp. */
    @JvmStatic fun getFontSize(context: Context): Float = prefs(context).getFloat("font_size", 16f)
    @JvmStatic fun setFontSize(context: Context, size: Float) = put(context) { putFloat("font_size", size) }

    /** The viewer's text size, in sp. */
    @JvmStatic fun getTextSize(context: Context): Float = prefs(context).getFloat("text_size", 16f)
    @JvmStatic fun setTextSize(context: Context, size: Float) = put(context) { putFloat("text_size", size) }

    /** A flag of another version of the app, which this version's screens never set. */
    @JvmStatic fun isSyncEnabled(context: Context): Boolean = prefs(context).getBoolean("sync_enabled", false)

    /** Set by PurchaseManager once the premium purchase is found. */
    @JvmStatic fun isPurchased(context: Context): Boolean = prefs(context).getBoolean("purchased", false)
    @JvmStatic fun setPurchased(context: Context, purchased: Boolean) = put(context) { putBoolean("purchased", purchased) }
}
