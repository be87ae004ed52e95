/*
 * Checks the recovery-email screen: saving validates the address, a first run leads on to the
 * account list, a run from settings shows the stored address and re-seals stored entries, and the
 * crypto helper only opens text sealed under the same email. Each test starts on a fresh database
 * and builds the activity. It then types into the email field and clicks the save menu item
 * through save, and reads the outcome from the latest toast, the prefs and the notes table.
 */
package com.midatec.passwords

import android.content.Intent
import android.widget.EditText
import app.ads.display.NotesDatabase
import app.ads.display.PrefsManager
import app.backup.PasswordCryptoKt
import com.midatec.passwords.activity.AccountListActivity
import com.midatec.passwords.activity.RecoveryEmailActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class RecoveryEmailTest {
    /**
     * A getter, so each use reads the application of the test that is running.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = resetDatabase()

    private fun start(intent: Intent = Intent(app, RecoveryEmailActivity::class.java)) =
        Robolectric.buildActivity(RecoveryEmailActivity::class.java, intent).setup().get()

    /**
     * Returns the latest toast's text, or null if no toast was shown. Idling 10 ms first lets the
     * save's delayed posts run before the toast is read.
     */
    private fun RecoveryEmailActivity.save(email: String): String? {
        findViewById<EditText>(R.id.edt_c_p).setText(email)
        shadowOf(this).clickMenuItem(R.id.itemSave)
        idleFor(10)
        return ShadowToast.getTextOfLatestToast()
    }

    @Test
    fun firstRunNeedsAValidEmailThenOpensList() {
        val activity = start()
        assertEquals(activity.getString(R.string.email_required), activity.save(""))
        assertEquals(activity.getString(R.string.invalid_email), activity.save("me@"))
        // On a first run, back does not finish the screen, so the screen cannot be left without a
        // saved email.
        activity.onBackPressedDispatcher.onBackPressed()
        assertFalse(activity.isFinishing)

        activity.save("me@example.com")
        assertEquals("me@example.com", PrefsManager.getEmail(app))
        assertEquals(AccountListActivity::class.java.name, shadowOf(activity).peekNextStartedActivity()?.component?.className)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun fromSettingsPrefilledAndEntriesReEncrypted() {
        PrefsManager.setRecoveryEmail(app, "old@example.com")
        val activity = start(Intent(app, RecoveryEmailActivity::class.java).putExtra("coming_from", "settings"))
        assertEquals("old@example.com", activity.shownText(R.id.edt_c_p))
        val json = """[{"name":"Password","value":"s3cret","password":true,"multiline":false}]"""
        // The entry is sealed before the email changes, so the decrypt at the end can only give
        // the JSON back if saving re-sealed the stored content.
        NotesDatabase.insertNote(app, "1", "account_details", "Bank", 1L, PasswordCryptoKt.encrypt(activity, json))

        activity.save("new@example.com")
        // Re-sealing finishes off the main thread, so the test idles 100 ms per round until the
        // screen finishes; idleUntil gives false after its deadline, which fails the test.
        assertTrue(idleUntil { idleFor(100); activity.isFinishing })
        assertEquals("new@example.com", PrefsManager.getEmail(app))
        assertEquals(json, PasswordCryptoKt.decrypt(activity, NotesDatabase.getAllNotes(app).single().content))
    }

    @Test
    fun cryptoRoundTripAndWrongKeyGivesEmpty() {
        val activity = start()
        val sealed = PasswordCryptoKt.encrypt(activity, "hello", "a@example.com")
        assertNotEquals("hello", sealed)
        assertEquals("hello", PasswordCryptoKt.decrypt(activity, sealed, "a@example.com"))
        // A wrong email does not throw: decrypt gives an empty string.
        assertEquals("", PasswordCryptoKt.decrypt(activity, sealed, "b@example.com"))
    }
}
