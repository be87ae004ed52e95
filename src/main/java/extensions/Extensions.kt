package extensions

import android.app.KeyguardManager
import android.content.Context
import java.util.Locale

/** A screen lock (PIN, pattern or password) is set on the device. */
val Context.isSecureDevice: Boolean
    get() = (getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager).isDeviceSecure

fun formatFileSize(size: Long): String = when {
    size < 1024 -> "$size B"
    size < 1024 * 1024 -> String.format(Locale.ENGLISH, "%.1f KB", size / 1024.0)
    else -> String.format(Locale.ENGLISH, "%.1f MB", size / (1024.0 * 1024.0))
}
