package app.ui

import android.content.Context
import androidx.biometric.BiometricManager

/**
 * True when a strong biometric is both available and enrolled right now.
 */
fun isBiometricSupported(context: Context): Boolean =
    BiometricManager.from(context).canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_STRONG) ==
        BiometricManager.BIOMETRIC_SUCCESS
