package app.logging

import android.util.Log

/** The app's one logger: writes to logcat while it is enabled. */
object AppLogger {
    private var enabled = true
    private var tag = "Passwords"

    fun log(msg: String) {
        if (enabled) Log.d(tag, msg)
    }

    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    fun setTag(tag: String) {
        this.tag = tag
    }
}
