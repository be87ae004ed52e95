/*
 * Runs a PIN change as a small state machine: the user enters the current PIN, then a new PIN,
 * then the same new PIN again, and on a match the stored login password and PIN length are
 * replaced. onCreate loads the stored PIN on the IO dispatcher and sets pinStage to 1. Each
 * completed keypad entry reaches validateLogin through a delayed post on the main thread. pinStage
 * and newPin together decide what the next entry means. changeDigitsCount lets the user pick the
 * new PIN's length between the first two new-PIN entries.
 */
package com.midatec.passwords.activity

import android.os.Bundle
import android.os.Handler
import android.os.Looper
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
import app.logging.AppLogger as Logger
import app.base.showToast
import app.base.BaseActivity
import app.ads.display.PrefsManager
import app.ads.display.NotesDatabase

class PasswordChangeActivity : BaseActivity() {

    private lateinit var changeDigitsCountButton: TextView
    private lateinit var mPinLockView: PinLockView
    private lateinit var mIndicatorDots: IndicatorDots
    /**
     * Stays empty until the coroutine started in onCreate returns, so an entry completed before
     * then cannot match at stage 1.
     */
    private var oldPin: String = ""
    /**
     * Empty means the first new-PIN entry is still awaited; non-empty means the next entry is the
     * confirmation.
     */
    private var newPin = ""

    // 1: checking the old pin, 2: entering and confirming the new pin
    private var pinStage = 0

    /**
     * Bound to the main looper, so the delayed validateLogin call can touch views directly.
     */
    private val handler = Handler(Looper.getMainLooper())

    private lateinit var txtDisplay: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.password_change_activity)
        setSupportActionBar(findViewById(R.id.my_awesome_toolbar))

        supportActionBar?.title = ""

        txtDisplay = findViewById(R.id.txtDisplay)
        mPinLockView = findViewById(R.id.pin_lock_view)
        mIndicatorDots = findViewById(R.id.indicator_dots)
        changeDigitsCountButton = findViewById(R.id.changeDigitsCountButton)

        mPinLockView.attachIndicatorDots(mIndicatorDots)
        mPinLockView.setPinLockListener(pinListener)
        // The keypad starts at the saved length, so the current PIN is entered at the length it
        // was saved with.
        mPinLockView.setPinLength(PrefsManager.getPinLength(this))
        mPinLockView.textColor = ContextCompat.getColor(this, R.color.white)
        mIndicatorDots.setIndicatorType(IndicatorDots.IndicatorType.FIXED)

        lifecycleScope.launch(Dispatchers.Main) {
            oldPin = withContext(Dispatchers.IO) {
                NotesDatabase.getLoginPassword(this@PasswordChangeActivity)
            }
        }

        txtDisplay.text = getString(R.string.enter_old_password)
        changeDigitsCountButton.visibility = View.GONE
        pinStage = 1
    }

    private val pinListener = object : PinLockListener {
        override fun onPinChange(pinLength: Int, intermediatePin: String) {
        }

        override fun onComplete(pin: String) {
            // Validation runs 500 ms after completion; the keypad is reset only inside
            // validateLogin, not here.
            handler.postDelayed({
                validateLogin(pin)
            }, 500L)
        }

        override fun onEmpty() {
        }
    }

    private fun validateLogin(pin: String) {
        run {
            // A wrong current PIN at stage 1 skips this block and the stage-2 block and reaches
            // the final re-prompt, so pinStage stays 1.
            if (oldPin == pin && pinStage == 1) {
                pinStage++
                txtDisplay.text = getString(R.string.create_password_4_8)
                changeDigitsCountButton.visibility = View.VISIBLE
                mPinLockView.resetPinLockView()
                return
            }
            run {
                // Stage 2 has two sub-steps chosen by newPin: store the first entry, or compare
                // the second entry with it.
                if (pinStage == 2) {
                    if (newPin.isEmpty()) {
                        newPin = pin
                        txtDisplay.text = getString(R.string.re_enter_password)
                        changeDigitsCountButton.visibility = View.GONE
                        mPinLockView.resetPinLockView()
                        return
                    }
                    run {
                        // The entry is compared as a string, so "0123" and "123" differ, and both
                        // must be the keypad's current length.
                        if (newPin == pin) {
                            lifecycleScope.launch(Dispatchers.Main) {
                                withContext(Dispatchers.IO) {
                                    // The store is cleared before the writes, and all run on IO.
                                    // The activity finishes only after the write returns.
                                    NotesDatabase.clearTable(this@PasswordChangeActivity, "logininfo")
                                    NotesDatabase.savePassword(this@PasswordChangeActivity, pin)
                                    // Saving the length makes the next onCreate size the keypad to
                                    // this PIN.
                                    PrefsManager.savePinLength(this@PasswordChangeActivity, pin.length)
                                    Logger.log("pin changed")
                                }
                                // Runs back on Main only after the IO block finishes, so the toast
                                // and finish follow the completed writes.
                                showToast(R.string.password_saved)
                                finish()
                            }
                        } else {
                            // On a mismatch the first entry is dropped and the flow returns to the
                            // first new-PIN entry at the same keypad length. For example, "1234"
                            // then "1243" leads here, and the user must enter both again.
                            showToast(R.string.incorrect)
                            newPin = ""
                            txtDisplay.text = getString(R.string.create_password_4_8)
                            changeDigitsCountButton.visibility = View.VISIBLE
                            mPinLockView.resetPinLockView()
                        }
                    }
                    return
                }
                // Reached only when pinStage is not 2 and the stage-1 check failed; for example,
                // with a stored PIN of "1234", entering "1235" lands here.
                run {
                    txtDisplay.text = getString(R.string.enter_old_password)
                    mPinLockView.resetPinLockView()
                }
            }
        }
    }

    /**
     * The button is shown only before the first new-PIN entry. The chosen length applies to the
     * keypad and is saved with the new PIN, once confirmed. An unlisted item leaves the length
     * unchanged and shows the prompt with no suffix.
     */
    fun changeDigitsCount(clickedView: View) {
        // The popup is anchored to the view that was clicked.
        val popupMenu = PopupMenu(this, clickedView)
        popupMenu.menuInflater.inflate(R.menu.popup_menu_pin_digit, popupMenu.menu)
        popupMenu.setOnMenuItemClickListener { menuItem ->
            var msg = getString(R.string.create_password)
            when (menuItem.itemId) {
                R.id.popup_m_4_digit -> {
                    mPinLockView.setPinLength(4)
                    msg += "(4 Digits)"
                }
                R.id.popup_m_5_digit -> {
                    mPinLockView.setPinLength(5)
                    msg += "(5 Digits)"
                }
                R.id.popup_m_6_digit -> {
                    mPinLockView.setPinLength(6)
                    msg += "(6 Digits)"
                }
                R.id.popup_m_7_digit -> {
                    mPinLockView.setPinLength(7)
                    msg += "(7 Digits)"
                }
                R.id.popup_m_8_digit -> {
                    mPinLockView.setPinLength(8)
                    msg += "(8 Digits)"
                }
            }
            txtDisplay.text = msg
            // Clears any digits typed before the length change, so the dots match the new length.
            mPinLockView.resetPinLockView()
            // Returning true marks the menu click as handled.
            true
        }
        popupMenu.show()
    }
}
