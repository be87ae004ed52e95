/*
 * Lets the user replace the stored PIN through three entries on one pin pad: the current PIN, the
 * new PIN, and then the new PIN again. onCreate loads the stored PIN off the main thread, sets the
 * pad length from it, and only then attaches the listener and sets pinStep to 1, so no entry can
 * reach checkPin before pin is loaded. Each completed entry reaches checkPin after a short delay.
 * checkPin moves through the steps using the shared fields pinStep and confirmPin.
 */
package com.midatec.passwords.activity

import databinding.ActivityPinChangeBinding
import app.ads.display.NotesDatabase
import app.ads.display.PrefsManager
import app.ads.display.AppUtilsKt.showChangeDigitsMenu
import app.logging.AppLogger
import app.base.showToast
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import app.settings.AppActivity
import com.andrognito.pinlockview.IndicatorDots
import com.andrognito.pinlockview.PinLockListener
import com.midatec.passwords.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PinChangeActivity : AppActivity() {

    private lateinit var binding: ActivityPinChangeBinding
    /**
     * Stays 0 until the stored PIN has loaded. checkPin only moves it from 1 to 2.
     */
    private var pinStep = 0
    private var pin = ""
    /**
     * Holds the first entry of the new PIN. While it is empty, the next step-2 entry is taken as
     * the new PIN; once it is set, the next entry is the confirmation.
     */
    private var confirmPin = ""
    private val handler = Handler(Looper.getMainLooper())

    private val pinLockListener = object : PinLockListener {
        override fun onComplete(pin: String) {
            // Posted 500 ms later on the main looper, so the finished entry stays shown briefly
            // before checkPin resets the pad.
            handler.postDelayed({
                checkPin(pin)
            }, 500)
        }

        override fun onEmpty() {}
        override fun onPinChange(pinLength: Int, intermediatePin: String) {}
    }

    // Step 1 checks the current PIN, step 2 takes the new PIN and then its confirmation
    private fun checkPin(enteredPin: String) {
        // The outer branch is skipped only when step 1 gets the stored PIN. In step 2 any entry
        // enters it, even one equal to the old PIN.
        if (pin != enteredPin || pinStep != 1) {
            if (pinStep == 2) {
                if (confirmPin.isEmpty()) {
                    confirmPin = enteredPin
                    binding.txtDisplay.text = getString(R.string.verify_pin)
                    // Hidden between the new PIN and its confirmation, so the pad length cannot
                    // change mid-pair.
                    binding.btnReset.visibility = View.GONE
                    binding.pinLockView.resetPinLockView()
                } else {
                    if (confirmPin == enteredPin) {
                        lifecycleScope.launch(Dispatchers.Main) {
                            withContext(Dispatchers.IO) {
                                // The table is cleared before the new PIN is saved, so only the
                                // new PIN is left in it. The saved length follows the new PIN, for
                                // example 6 after moving from a 4-digit PIN.
                                NotesDatabase.clearTable(this@PinChangeActivity, "logininfo")
                                NotesDatabase.savePassword(this@PinChangeActivity, enteredPin)
                                PrefsManager.savePinLength(this@PinChangeActivity, enteredPin.length)
                                AppLogger.log("pin changed")
                            }

                            showToast(R.string.pin_changed_msg)
                            // Runs only after all IO writes have finished.
                            finish()
                        }
                    } else {
                        showToast(R.string.pins_not_matched)
                        // Clearing this while pinStep stays 2 makes the next entry count as a
                        // fresh new PIN.
                        confirmPin = ""
                        // The digit count is read from the pad, because the reset menu may have
                        // changed it.
                        binding.txtDisplay.text = getString(R.string.enter_new_pin) + "(${binding.pinLockView.pinLength} Digits)"
                        binding.btnReset.visibility = View.VISIBLE
                        binding.pinLockView.resetPinLockView()
                    }
                }
            } else {
                binding.txtDisplay.text = getString(R.string.enter_current_pin)
                binding.pinLockView.resetPinLockView()
            }
        } else {
            pinStep++
            binding.txtDisplay.text = getString(R.string.enter_new_pin) + "(${binding.pinLockView.pinLength} Digits)"
            binding.btnReset.visibility = View.VISIBLE
            binding.pinLockView.resetPinLockView()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityPinChangeBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)
        setupActionBar(supportActionBar)

        lifecycleScope.launch(Dispatchers.Main) {
            pin = withContext(Dispatchers.IO) {
                NotesDatabase.getLoginPassword(this@PinChangeActivity)
            }

            binding.pinLockView.apply {
                attachIndicatorDots(binding.indicatorDots)
                setPinLockListener(pinLockListener)
                // A stored 4-digit PIN gives 4 dots, so onComplete fires after the fourth digit.
                setPinLength(pin.length)
            }

            binding.pinLockView.setTextColor(ContextCompat.getColor(this@PinChangeActivity, R.color.text_color))

            binding.indicatorDots.setIndicatorType(IndicatorDots.IndicatorType.FIXED)

            binding.txtDisplay.text = getString(R.string.enter_current_pin)
            binding.btnReset.visibility = View.GONE
            pinStep = 1

            binding.btnReset.setOnClickListener { 
                showChangeDigitsMenu(this@PinChangeActivity, binding.pinLockView, binding.txtDisplay, it)
            }
        }
    }
}
