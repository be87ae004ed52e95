/*
 * Gates the app behind a numeric PIN: onCreate loads the saved PIN off the main thread, then
 * either asks for it (optionally offering biometrics) or has the user choose one by entering it
 * twice. The keypad's completion callback is delayed slightly and routed to verifyPin, which
 * relies on the hasPin, storedPin and firstEntry state set up in onCreate. Correct entry,
 * biometrics and finished setup all end in navigateHome, which picks the next screen by whether an
 * email and PIN are recorded. Too many wrong entries can trigger one intruder photo per activity
 * instance, and a menu item emails the stored PIN no more than once every ten minutes.
 */
package com.midatec.passwords.activity

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import app.ads.display.NotesDatabase
import app.ads.display.PinEmailSender
import app.ads.display.PrefsManager
import app.ads.display.AppUtilsKt.hasCameraPermission
import app.ads.display.AppUtilsKt.showChangeDigitsMenu
import app.databinding.ActivityPinBinding
import app.lock.BiometricAuthHelper
import app.lock.CameraCapture
import app.settings.AppActivity
import app.ui.isBiometricSupported
import app.base.isOnline
import app.base.openActivity
import app.base.showConfirmDialog
import app.base.showMessageDialog
import app.base.showToast
import app.logging.AppLogger
import com.andrognito.pinlockview.IndicatorDots
import com.andrognito.pinlockview.PinLockListener
import com.midatec.passwords.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PinActivity : AppActivity() {

    /**
     * Assigned at the start of onCreate, before any view access or keypad callback.
     */
    private lateinit var binding: ActivityPinBinding

    /**
     * Chooses between checking an existing PIN and setting a new one; set once storedPin has been
     * loaded.
     */
    private var hasPin         = false
    /**
     * Empty until the database read in onCreate returns; an empty result means no PIN exists yet.
     */
    private var storedPin      = ""
    /**
     * Holds the first of the two setup entries; empty means the next completed PIN is the first
     * entry.
     */
    private var firstEntry     = ""
    /**
     * Caps intruder capture and the intruder count increment at once per activity instance.
     */
    private var intruderCaptured = false
    /**
     * Counts wrong entries for the lifetime of this instance; it is only ever incremented.
     */
    private var failedAttempts = 0

    /** Runs the PIN check shortly after the last digit is entered */
    private val handler = Handler(Looper.getMainLooper())

    private val pinListener = object : PinLockListener {
        override fun onComplete(pin: String) {
            // Posting to the main looper lets verifyPin update views directly.
            handler.postDelayed({ verifyPin(pin) }, 200)
        }
        override fun onEmpty() = Unit
        override fun onPinChange(pinLength: Int, intermediatePin: String) = Unit
    }

    // =========================================================
    // Lifecycle
    // =========================================================

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityPinBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)
        supportActionBar?.title = ""

        // Default: don't show change button until screen type is determined
        binding.changeDigitsButton.visibility = View.GONE

        // Runs on Main so the view setup can touch widgets, switching to IO only for the database
        // read.
        lifecycleScope.launch(Dispatchers.Main) {

            // Connect keypad to dots and set listener
            binding.pinLockView.attachIndicatorDots(binding.indicatorDots)
            binding.pinLockView.setPinLockListener(pinListener)
            // A provisional length from preferences; it is replaced by the stored PIN's length
            // when a PIN exists.
            binding.pinLockView.pinLength = PrefsManager.getPinLength(this@PinActivity)
            binding.pinLockView.setTextColor(ContextCompat.getColor(this@PinActivity, R.color.white))
            binding.indicatorDots.indicatorType = IndicatorDots.IndicatorType.FIXED

            // The keypad listener is already attached at this point.
            storedPin = withContext(Dispatchers.IO) {
                NotesDatabase.getLoginPassword(this@PinActivity)
            }

            if (!storedPin.isEmpty()) {
                // Existing PIN — set length to match stored PIN, hide change button
                binding.pinLockView.pinLength = storedPin.length
                binding.changeDigitsButton.visibility = View.GONE
                binding.txtDisplay.text = getString(R.string.enter_pin)
                hasPin = true

                // Trigger biometric if enabled
                if (PrefsManager.isBiometricEnabled(this@PinActivity)
                    && isBiometricSupported(this@PinActivity)) {
                    triggerBiometric()
                }
            } else {
                // First-time setup — show change button so user can pick digits
                binding.txtDisplay.text = "${getString(R.string.pls_set_pin)}(${PrefsManager.getPinLength(this@PinActivity)} Digits)"
                binding.changeDigitsButton.visibility = View.VISIBLE
                hasPin = false
            }

            // Wired in both branches, but the button is only visible during setup.
            binding.changeDigitsButton.setOnClickListener { view ->
                showChangeDigitsMenu(this@PinActivity, binding.pinLockView, binding.txtDisplay, view)
            }
        }
    }

    // =========================================================
    // Menu
    // =========================================================

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.pin, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.forget_pass_from_pinlock)
            showForgotPinDialog()
        return true
    }

    // =========================================================
    // PIN logic
    // =========================================================

    private fun verifyPin(pin: String) {
        if (hasPin) {
            // ---- Entering PIN ----
            if (storedPin == pin) {
                navigateHome()
            } else {
                binding.txtDisplay.text = getString(R.string.pin_wrong_try_again)
                binding.pinLockView.resetPinLockView()
                failedAttempts++
                if (failedAttempts > PrefsManager.getMaxAttempts(this)
                    && !intruderCaptured) {
                    // Returns false when capture is disabled or the camera permission is missing;
                    // intruderCaptured then stays false, so each later failure tries again.
                    val captured = captureIntruderPhoto()
                    if (captured) {
                        intruderCaptured = true
                        PrefsManager.setIntruderCount(
                            this,
                            PrefsManager.getIntruderCount(this) + 1
                        )
                    }
                }
            }
        } else {
            // ---- Setting new PIN ----
            when {
                // The first entry is only remembered; the keypad is cleared for the confirming
                // entry.
                firstEntry.isEmpty() -> {
                    firstEntry = pin
                    binding.txtDisplay.text = getString(R.string.pin_verify)
                    binding.changeDigitsButton.visibility = View.GONE
                    binding.pinLockView.resetPinLockView()
                }
                firstEntry == pin -> {
                    // The save runs on IO and the toast and navigation follow on Main once it
                    // finishes.
                    lifecycleScope.launch(Dispatchers.Main) {
                        withContext(Dispatchers.IO) {
                            // Clearing first leaves the login table holding only the new PIN.
                            NotesDatabase.clearTable(this@PinActivity, "logininfo")
                            NotesDatabase.savePassword(this@PinActivity, pin)
                            // Saving the length makes the keypad start at that length on later
                            // launches.
                            PrefsManager.savePinLength(this@PinActivity, pin.length)
                        }
                        showToast(this@PinActivity, getString(R.string.pin_success))
                        navigateHome()
                    }
                }
                else -> {
                    // PINs don't match — reset to first entry step
                    showToast(this, getString(R.string.pin_not_matched))
                    // Dropping the first entry restarts setup from the beginning; the prompt uses
                    // the keypad's current length, which the change-digits menu may have altered.
                    firstEntry = ""
                    binding.txtDisplay.text =
                        "${getString(R.string.pls_set_pin)}(${binding.pinLockView.pinLength} Digits)"
                    binding.changeDigitsButton.visibility = View.VISIBLE
                    binding.pinLockView.resetPinLockView()
                }
            }
        }
    }

    private fun navigateHome() {
        // Both branches call finish, so pressing Back does not return to the lock screen.
        if (PrefsManager.hasEmailAndPin(this)) {
            openActivity(AccountListActivity::class.java)
            finish()
        } else {
            openActivity(RecoveryEmailActivity::class.java)
            finish()
        }
    }

    // =========================================================
    // Forgot PIN
    // =========================================================

    private fun showForgotPinDialog() {
        if (PrefsManager.hasEmailAndPin(this)) {
            showConfirmDialog(
                this,
                getString(R.string.forgot_pin),
                getString(R.string.forget_pin_alert_body),
                getString(R.string.send)
            ) {
                // The last send time is kept as a millisecond timestamp string; an empty value
                // means no reminder has been sent yet.
                if (PrefsManager.getLastPinSentTime(this).isNotEmpty()) {
                    val last = PrefsManager.getLastPinSentTime(this).toLong()
                    val now  = System.currentTimeMillis()
                    val different = now - last
                    AppLogger.log("@@@@@@@@@ different :: $different")
                    // 600_000 ms is ten minutes, so a send 5 minutes earlier (difference 300_000)
                    // gets the try-again dialog instead.
                    if (different > 600_000) {
                        if (isOnline(this))
                            // Sends the PIN loaded in onCreate.
                            PinEmailSender.sendPasswordReminder(this, storedPin)
                        else
                            showToast(this, getString(R.string.no_internet))
                    } else {
                        showMessageDialog(this, getString(R.string.forgot_pin), getString(R.string.try_again_later))
                    }
                } else {
                    if (isOnline(this))
                        PinEmailSender.sendPasswordReminder(this, storedPin)
                    else
                        showToast(this, getString(R.string.no_internet))
                }
            }
        } else {
            // Reached when no email and PIN are recorded, so there is nowhere to send a reminder.
            showMessageDialog(
                this,
                "Welcome",
                "We have no email-id and PIN for you. First create your PIN and use our app."
            )
        }
    }

    // =========================================================
    // Intruder capture
    // =========================================================

    private fun captureIntruderPhoto(): Boolean {
        // Capture needs both the user setting and the camera permission.
        if (!PrefsManager.isIntruderCaptureEnabled(this) || !hasCameraPermission(this))
            return false
        // The timestamp gives each capture its own file under a dot-prefixed folder in the app's
        // private files directory.
        val path = filesDir.absolutePath +
                "/.intruder/intruder" + System.currentTimeMillis() + ".jpg"
        CameraCapture(this, path).capture()
        // True only means the capture was requested; its result is not checked here.
        return true
    }

    private fun triggerBiometric() {
        // The lambda leads to navigateHome through the same path as a correct PIN, while the
        // keypad stays available.
        BiometricAuthHelper(this@PinActivity).authenticate {
            navigateHome()
        }
    }
}
