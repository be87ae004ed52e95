/*
 * Gates entry to the app behind a numeric PIN typed on a PinLockView, creating the PIN on first
 * use and checking it on later launches. onCreate wires the views and loads the stored PIN on an
 * IO thread; the result sets passwordSet, which picks the branch validateLogin takes. Each
 * completed entry reaches validateLogin through a 200 ms delayed post on the main handler. A
 * correct PIN may sync before openNextScreen, repeated failures can start a camera capture, and
 * the options menu offers an emailed reminder guarded by a ten-minute gap from the last stored
 * send time.
 */
package com.midatec.passwords.activity

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.PopupMenu
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.andrognito.pinlockview.IndicatorDots
import com.andrognito.pinlockview.PinLockListener
import com.andrognito.pinlockview.PinLockView
import com.midatec.passwords.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.ads.display.AppUtilsKt.hasCameraPermission
import app.ads.display.NotesDatabase
import app.ads.display.PinEmailSender
import app.ads.display.PrefsManager
import app.base.BaseActivity
import app.base.isOnline
import app.base.showConfirmDialog
import app.base.showMessageDialog
import app.base.showToast
import app.lock.CameraCapture
import app.logging.AppLogger as Logger
import sync.SyncManager

class LoginActivity : BaseActivity() {

    /**
     * Stays false until the load in onCreate finishes, so entries completed before then are
     * handled as PIN creation.
     */
    private var passwordSet = false
    /**
     * Counts wrong entries for this activity instance only; it is not persisted and starts from
     * zero when the activity is recreated.
     */
    private var failedAttempts = 0
    /**
     * Once true, later failures in this instance no longer try to capture.
     */
    private var intruderPhotoTaken = false
    /**
     * The stored PIN loaded in onCreate; empty means none is stored yet. It is also the value
     * handed to the email reminder.
     */
    private var currentPassword = ""
    /**
     * Holds the first entry while creating a PIN until the second entry confirms it; empty means
     * the first entry is still expected.
     */
    private var newPassword = ""
    private val handler = Handler(Looper.getMainLooper())

    private lateinit var displayText: TextView
    private lateinit var indicatorDots: IndicatorDots
    private lateinit var pinLockView: PinLockView
    private lateinit var changeDigitsCountButton: TextView

    /**
     * Only onComplete acts; clearing or partial input is ignored.
     */
    private val pinListener = object : PinLockListener {
        override fun onComplete(pin: String) {
            // Validation runs 200 ms later on the main looper rather than inside the library's
            // callback.
            handler.postDelayed({ validatePinLater(pin) }, 200)
        }
        override fun onEmpty() {}
        override fun onPinChange(pinLength: Int, intermediatePin: String) {}
    }

    private fun validatePinLater(pin: String) {
        validateLogin(pin)
    }

    /**
     * The clicked view is the anchor the popup opens against.
     */
    fun changeDigitsCount(view: View) {
        val popup = PopupMenu(this, view)
        popup.menuInflater.inflate(R.menu.popup_menu_pin_digit, popup.menu)
        popup.setOnMenuItemClickListener { onPinDigitMenuItemSelected(it) }
        popup.show()
    }

    /**
     * Each item saves the length to preferences and applies it to the view, so it also holds on
     * the next launch. Picking 6 shows the create_password text followed by "(6 Digits)"; an
     * unmatched item leaves the label without a suffix and changes nothing else.
     */
    private fun onPinDigitMenuItemSelected(item: MenuItem): Boolean {
        var display = getString(R.string.create_password)
        when (item.itemId) {
            R.id.popup_m_4_digit -> { // 4 Digit
                PrefsManager.savePinLength(this, 4)
                pinLockView.setPinLength(4)
                display += "(4 Digits)"
            }
            R.id.popup_m_5_digit -> { // 5 Digit
                PrefsManager.savePinLength(this, 5)
                pinLockView.setPinLength(5)
                display += "(5 Digits)"
            }
            R.id.popup_m_6_digit -> { // 6 Digit
                PrefsManager.savePinLength(this, 6)
                pinLockView.setPinLength(6)
                display += "(6 Digits)"
            }
            R.id.popup_m_7_digit -> { // 7 Digit
                PrefsManager.savePinLength(this, 7)
                pinLockView.setPinLength(7)
                display += "(7 Digits)"
            }
            R.id.popup_m_8_digit -> { // 8 Digit
                PrefsManager.savePinLength(this, 8)
                pinLockView.setPinLength(8)
                display += "(8 Digits)"
            }
        }
        displayText.text = display
        // Clears any digits typed under the previous length.
        pinLockView.resetPinLockView()
        return true
    }

    private fun showForgotPasswordDialog() {
        // Without a stored email and PIN, only the welcome message is shown and nothing is sent.
        if (PrefsManager.hasEmailAndPin(this)) {
            val title = getString(R.string.message)
            val msg = getString(R.string.forgot_password_string)
            val btn = getString(R.string.yes)
            showConfirmDialog(this, title, msg, btn) {
                // A 10-minute (600000 ms) limit before re-sending the PIN
                val lastSentStr = PrefsManager.getLastPinSentTime(this)
                // An empty stored time counts as never sent, so a reminder goes out at once if
                // online. If the last send was 5 minutes ago, different is 300000, not above
                // 600000, so the try-later dialog appears instead.
                if (lastSentStr.isNotEmpty()) {
                    val lastSent = lastSentStr.toLong()
                    val currentTime = System.currentTimeMillis()
                    val different = currentTime - lastSent
                    Logger.log("@@@@@@@@@ different :: $different")

                    if (different > 600000) { // 10 minutes
                        if (isOnline(this)) {
                            PinEmailSender.sendPasswordReminder(this, currentPassword)
                        } else {
                            showToast(this, getString(R.string.check_network_connection))
                        }
                    } else {
                        showMessageDialog(this, getString(R.string.message), getString(R.string.your_pin_already_sent_please_try_later))
                    }
                } else {
                    if (isOnline(this)) {
                        PinEmailSender.sendPasswordReminder(this, currentPassword)
                    } else {
                        showToast(this, getString(R.string.check_network_connection))
                    }
                }
            }
        } else {
            showMessageDialog(this, "Welcome", "We have no email-id and PIN for you. First create your PIN and use our app.")
        }
    }

    /**
     * Returns true only when both the setting and camera permission allow a capture. Each file is
     * named by the current millisecond time inside the .intruder folder under the app's files
     * directory.
     */
    private fun captureIntruderPhoto(): Boolean {
        if (PrefsManager.isIntruderCaptureEnabled(this) && hasCameraPermission(this)) {
            val file = "${filesDir.absolutePath}/.intruder/intruder${System.currentTimeMillis()}.jpg"
            CameraCapture(this, file).capture()
            return true
        }
        return false
    }

    /**
     * finish removes this screen, so Back from the next screen does not return to the PIN pad.
     */
    private fun openNextScreen() {
        if (PrefsManager.hasEmailAndPin(this)) {
            startActivity(Intent(this, AccountListActivity::class.java))
            finish()
        } else {
            startActivity(Intent(this, RecoveryEmailActivity::class.java))
            finish()
        }
    }

    private fun validateLogin(pin: String) {
        if (passwordSet) {
            if (currentPassword == pin) {
                // Sync logic if enabled
                if (PrefsManager.isSyncEnabled(this) &&
                    isOnline(this)
                ) {
                    // Navigation is passed as the sync callback, so the next screen opens only
                    // when sync calls back.
                    SyncManager(this).sync {
                        openNextScreen()
                    }
                } else {
                    openNextScreen()
                }
            } else {
                // A wrong PIN clears the entry and adds to failedAttempts.
                displayText.text = getString(R.string.wrong_password)
                pinLockView.resetPinLockView()
                failedAttempts++
                if (failedAttempts > PrefsManager.getMaxAttempts(this)) {
                    if (!intruderPhotoTaken) {
                        if (captureIntruderPhoto()) {
                            intruderPhotoTaken = true
                            PrefsManager.setIntruderCount(this, PrefsManager.getIntruderCount(this) + 1)
                        }
                    }
                }
            }
        } else {
            // Creation takes two entries: the first is stored and the digit-count button is hidden
            // so the length cannot change before confirmation.
            if (TextUtils.isEmpty(newPassword)) {
                newPassword = pin
                displayText.text = getString(R.string.re_enter_password)
                changeDigitsCountButton.visibility = View.GONE
                pinLockView.resetPinLockView()
            } else {
                if (newPassword == pin) {
                    // The old login row is cleared before the new PIN is saved, both on IO; the
                    // toast and navigation then run back on Main.
                    lifecycleScope.launch(Dispatchers.Main) {
                        withContext(Dispatchers.IO) {
                            NotesDatabase.clearTable(this@LoginActivity, "logininfo")
                            NotesDatabase.savePassword(this@LoginActivity, pin)
                        }
                        showToast(this@LoginActivity, getString(R.string.password_saved))
                        openNextScreen()
                    }
                } else {
                    showToast(this, getString(R.string.incorrect))
                    // A mismatch discards the first entry and restores the button, so creation
                    // restarts from the first step.
                    newPassword = ""
                    displayText.text = getString(R.string.create_password_4_8)
                    changeDigitsCountButton.visibility = View.VISIBLE
                    pinLockView.resetPinLockView()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.login_activity)
        setSupportActionBar(findViewById(R.id.my_awesome_toolbar))
        supportActionBar?.title = ""

        displayText = findViewById(R.id.txtDisplay)
        pinLockView = findViewById(R.id.pin_lock_view)
        indicatorDots = findViewById(R.id.indicator_dots)
        changeDigitsCountButton = findViewById(R.id.changeDigitsCountButton)

        pinLockView.attachIndicatorDots(indicatorDots)
        pinLockView.setPinLockListener(pinListener)
        // The length saved from the popup menu is applied before any entry is made.
        pinLockView.pinLength = PrefsManager.getPinLength(this)
        pinLockView.textColor = ContextCompat.getColor(this, R.color.white)
        indicatorDots.indicatorType = IndicatorDots.IndicatorType.FIXED

        // Load saved password on background thread
        lifecycleScope.launch(Dispatchers.Main) {
            // The lookup runs on IO; the UI updates below run on Main once it returns.
            currentPassword = withContext(Dispatchers.IO) {
                NotesDatabase.getLoginPassword(this@LoginActivity)
            }

            // Logs only whether a PIN exists, masking its value.
            Logger.log("currentPassword :: ${if (currentPassword.isNotEmpty()) "***" else ""}")

            if (currentPassword.isNotEmpty()) {
                displayText.text = getString(R.string.enter_password)
                changeDigitsCountButton.visibility = View.GONE
                passwordSet = true
            } else {
                displayText.text = getString(R.string.create_password_4_8)
                changeDigitsCountButton.visibility = View.VISIBLE
                passwordSet = false
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.login_activity_menu, menu)
        return true
    }

    /**
     * Returns true for every item, including ones it does not handle.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_forget_bin -> {
                showForgotPasswordDialog()
            }
        }
        return true
    }
}
