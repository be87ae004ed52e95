/*
 * Shows the system biometric prompt, limited to strong biometrics, and runs onSuccess only after a
 * matching read. Errors, including the user pressing Cancel, and reads that do not match are only
 * logged, so the caller hears nothing in those cases.
 */
package app.lock

import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import app.logging.AppLogger
import com.midatec.passwords.R

/** Asks for a strong biometric (the fingerprint) and runs the success callback when it matches. */
class BiometricAuthHelper(private val activity: FragmentActivity) {

    fun authenticate(onSuccess: () -> Unit) {
        val callback = object : BiometricPrompt.AuthenticationCallback() {
            override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                onSuccess()
            }

            // Called once the prompt has ended without success, for example after Cancel or too
            // many tries.
            override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                AppLogger.log("Biometric error $errorCode: $errString")
            }

            // One read did not match, and the prompt stays open for another try.
            override fun onAuthenticationFailed() {
                AppLogger.log("Biometric not recognised")
            }
        }
        // Without device-credential authenticators, the builder requires negative button text, or
        // build throws.
        val promptInfo = BiometricPrompt.PromptInfo.Builder()
            .setTitle(activity.getString(R.string.biometric_prompt_title))
            .setNegativeButtonText(activity.getString(R.string.cancel))
            .setAllowedAuthenticators(BiometricManager.Authenticators.BIOMETRIC_STRONG)
            .build()
        try {
            // Callbacks arrive on the main executor, so onSuccess may touch views directly.
            BiometricPrompt(activity, ContextCompat.getMainExecutor(activity), callback).authenticate(promptInfo)
        } catch (e: Exception) {
            // The PIN keypad stays usable whatever the sensor does.
            AppLogger.log("Biometric prompt failed: $e")
        }
    }
}
