package app.util

import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.os.Build

/** The device has a fingerprint sensor, so the fingerprint lock can be switched on. */
fun hasFingerprintSensor(context: Context): Boolean =
    context.packageManager.hasSystemFeature(PackageManager.FEATURE_FINGERPRINT)

fun isDarkThemeEnabled(context: Context): Boolean =
    context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES

/** From Android 11 on, backups are read through the document tree that StorageAccess keeps. */
fun hasStorageAccess(context: Context): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
