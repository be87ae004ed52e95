/*
 * Sets the account recovery email in one of two modes, chosen by whether the launching intent
 * carries a "coming_from" extra. In the settings mode the field is prefilled, and saving decrypts
 * and re-encrypts every note with the new email on the IO dispatcher behind a wait dialog. In the
 * other mode saving only stores the email and opens AccountListActivity, the lock is switched off
 * on each start, and back presses are ignored. Saving first rejects a blank entry, then a badly
 * formed one.
 */
package com.midatec.passwords.activity

import app.ads.display.MessageDialogFragment
import app.ads.display.NotesDatabase
import app.ads.display.PrefsManager
import common.EmailValidator
import app.base.openActivity
import app.base.showToast
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.EditText
import androidx.lifecycle.lifecycleScope
import app.backup.PasswordCryptoKt.decrypt
import app.backup.PasswordCryptoKt.encrypt
import app.settings.AppActivity
import com.midatec.passwords.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class RecoveryEmailActivity : AppActivity() {

    /**
     * Set only in onCreate. Save, onStart and handleBackPressed all branch on it.
     */
    private var comingFromSettings: Boolean = false
    private lateinit var emailEdittext: EditText

    private fun changeRecoveryEmail(email: String) {
        lifecycleScope.launch(Dispatchers.Main) {
            val dialog = MessageDialogFragment("Processing", "Please wait few seconds..")
            // Shown before the IO work starts and dismissed only after it ends.
            dialog.show(supportFragmentManager, "")

            withContext(Dispatchers.IO) {
                // Re-encrypt every stored entry with the new email
                val notes = NotesDatabase.getAllNotes(this@RecoveryEmailActivity)
                // Each note is decrypted, then encrypted with the given email, then written back
                // under its own id. With no notes, only the preference gets updated.
                notes.forEach { note ->
                    val content = decrypt(this@RecoveryEmailActivity, note.content)
                    val cipherText = encrypt(this@RecoveryEmailActivity, content, email)
                    NotesDatabase.updateContent(this@RecoveryEmailActivity, cipherText, note.id)
                }
                // Written after the loop, so the new email is stored only once every note has been
                // rewritten.
                PrefsManager.setRecoveryEmail(this@RecoveryEmailActivity, email)
            }

            // Leaves only after the work finishes. handleBackPressed navigates here because this path always
            // has comingFromSettings set.
            dialog.dismissDelayed { handleBackPressed() }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recovery_email)
        setSupportActionBar(findViewById(R.id.toolbar))

        emailEdittext = findViewById(R.id.edt_c_p)

        // Only the presence of the extra is checked; its value is never read.
        if (intent.hasExtra("coming_from")) {
            comingFromSettings = true
            setupActionBar(supportActionBar)
            emailEdittext.setText(PrefsManager.getEmail(this))
        } else {
            comingFromSettings = false
        }

        supportActionBar?.title = getString(R.string.account_recovery_email)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_save, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.itemSave -> {
                // Null text becomes "", and trimming means an entry of only spaces gets the
                // email_required toast.
                val email = emailEdittext.text?.toString()?.trim() ?: ""
                if (email.isNotEmpty()) {
                    if (EmailValidator.isValidEmail(email)) {
                        if (comingFromSettings) {
                            changeRecoveryEmail(email)
                        } else {
                            // In this mode no notes are re-encrypted; the email is only stored.
                            PrefsManager.setRecoveryEmail(this, email)
                            openActivity(AccountListActivity::class.java)
                            finish()
                        }
                    } else {
                        showToast(R.string.invalid_email)
                    }
                } else {
                    showToast(R.string.email_required)
                }
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onStart() {
        super.onStart()
        if (!comingFromSettings) {
            // Repeated on every start, but only outside the settings mode.
            setLockEnabled(false)
        }
    }

    override fun handleBackPressed() {
        // Outside the settings mode back does nothing, so the only way out is saving a valid
        // email.
        if (comingFromSettings) {
            super.handleBackPressed()
        }
    }
}
