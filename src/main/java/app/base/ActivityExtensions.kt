/*
 * Top-level helpers that Java sees as static methods of the class ActivityExtensions: starting
 * screens, device and network checks, toasts, dialogs and a fade-in. The toast and dialog helpers
 * all go through onMainThread, so a worker thread can call them. The dialogs also check
 * canShowDialog when they actually run.
 */
@file:JvmName("ActivityExtensions")

package app.base

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.Toast
import androidx.annotation.StringRes
import app.ads.display.PrefsManager
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.midatec.passwords.R

fun createIntent(context: Context, cls: Class<*>): Intent = Intent(context, cls)

fun Context.openActivity(cls: Class<*>) = startActivity(createIntent(this, cls))

fun hasCamera(context: Context): Boolean =
    context.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)

/** Runs [block] on the main thread, at once when already there: the helpers below are called from any thread. */
private fun onMainThread(block: () -> Unit) {
    // Posting always goes to a new Handler on the main looper, so a call made off the main thread
    // returns at once and the UI work happens later.
    if (Looper.myLooper() == Looper.getMainLooper()) block() else Handler(Looper.getMainLooper()).post(block)
}

/** False once the activity is going away, so that no dialog is shown on a dead window. */
private fun canShowDialog(context: Context) =
    context !is Activity || !(context.isFinishing || context.isDestroyed)

fun showToast(context: Context, message: String) =
    onMainThread { Toast.makeText(context, message, Toast.LENGTH_SHORT).show() }

/**
 * The extension compiles to showToast(Context, String), which is the same JVM signature as the
 * function above, so Java sees it under another name.
 */
@JvmName("toast")
fun Context.showToast(message: String) = showToast(this, message)

/**
 * Takes an int, so its JVM signature differs from the other two and needs no rename.
 */
fun Context.showToast(@StringRes message: Int) = showToast(this, getString(message))

fun showMessageDialog(context: Context, title: String, warning: String) = onMainThread {
    // The check runs inside the posted block, so it tests the activity as it is when the dialog
    // would appear, not when the call was made.
    if (canShowDialog(context)) {
        MaterialAlertDialogBuilder(context).setTitle(title).setMessage(warning)
            .setPositiveButton(R.string.ok, null).show()
    }
}

/**
 * Renamed for the same clash as toast: as an extension, it would compile to the signature of
 * showMessageDialog(Context, String, String).
 */
@JvmName("messageDialog")
fun Context.showMessageDialog(title: String, warning: String) = showMessageDialog(this, title, warning)

fun showConfirmDialog(context: Context, title: String, message: String, button: String, onConfirm: () -> Unit) =
    onMainThread {
        if (canShowDialog(context)) {
            MaterialAlertDialogBuilder(context).setTitle(title).setMessage(message)
                .setPositiveButton(button) { _, _ -> onConfirm() }
                .setNegativeButton(R.string.cancel, null).show()
        }
    }

fun isOnline(context: Context): Boolean {
    val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    // With no capabilities for the active network, the device counts as offline.
    val capabilities = manager.getNetworkCapabilities(manager.activeNetwork) ?: return false
    // The INTERNET capability means the network claims internet access. It does not mean the
    // access has been verified.
    return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
}

fun BaseActivity.isAdFree(): Boolean = PrefsManager.isPurchased(this)

fun BaseActivity.isBannerEnabled(): Boolean = resources.getBoolean(R.bool.banner_ads_enabled)

/** Fades [view] in over [durationMs]. */
fun animateIn(view: View, durationMs: Long) {
    // Alpha is set to 0 first, so the fade starts from invisible even when the view is already
    // shown.
    view.alpha = 0f
    view.animate().alpha(1f).setDuration(durationMs).start()
}
