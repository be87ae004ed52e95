/*
 * Drives the settings screen's preferences and checks what each one starts, toggles or stores: the
 * PIN change, the fingerprint and intruder-selfie switches, the links and version line, the theme,
 * and backup and restore. setUp clears the database and backup folder, sets a recovery email,
 * seeds two entries and builds the settings activity. click finds a preference in the settings
 * fragment and idles so its result shows. Slow IO is awaited by polling through shownDialog and
 * idleUntil. The night mode and AppCompat's activity list are reset after each test.
 */
package com.midatec.passwords

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.hardware.biometrics.BiometricManager
import android.os.Environment
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDelegate
import androidx.preference.Preference
import androidx.preference.SwitchPreference
import app.ads.display.NotesDatabase
import app.ads.display.PrefsManager
import app.ads.display.StorageAccess
import app.backup.BackupManager
import app.settings.SettingsFragment
import com.midatec.passwords.activity.IntruderViewActivity
import com.midatec.passwords.activity.MySettingsActivity
import com.midatec.passwords.activity.PinChangeActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBiometricManager
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Backups are written here, and setUp empties the folder, so a backup test can expect exactly
     * one file and a restore finds none.
     */
    private val backups get() = File(Environment.getExternalStorageDirectory(), "Download/PasswordManager")
    private lateinit var settings: MySettingsActivity

    @Before
    fun setUp() {
        resetDatabase()
        backups.deleteRecursively()
        PrefsManager.setRecoveryEmail(app, "me@example.com")
        // Two entries in different categories with known ids, titles and contents; the restore
        // test compares against exactly these rows.
        NotesDatabase.insertNote(app, "1", "notes", "Bank", 100L, "c1")
        NotesDatabase.insertNote(app, "2", "account_details", "Mail", 200L, "c2")
        settings = Robolectric.buildActivity(MySettingsActivity::class.java).setup().get()
    }

    @After
    fun tearDown() {
        forgetEarlierActivities()
        // Puts the night mode back so a theme chosen in one test does not carry into the next.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
    }

    /**
     * The !! fails the test at once if the fragment has no preference with that key.
     */
    private fun <T : Preference> pref(key: String): T =
        (settings.supportFragmentManager.findFragmentById(R.id.settings_container) as SettingsFragment).findPreference(key)!!

    private fun click(key: String) = pref<Preference>(key).performClick().also { idleFor(100) }
    private fun next() = shadowOf(settings).nextStartedActivity
    /**
     * Sorting by id and keeping only id, title and content makes comparisons ignore row order and
     * every other column.
     */
    private fun notes() = NotesDatabase.getAllNotes(app).sortedBy { it.id }.map { listOf(it.id, it.title, it.content) }

    /** Waits (the backup pauses 3 s on IO) for the showing dialog titled [title]. */
    private fun shownDialog(title: String): AlertDialog? {
        // Polls for up to 60 seconds and returns the last showing dialog with the title, or null.
        // The real sleep gives the IO thread time, because idling alone does not move it.
        val deadline = System.currentTimeMillis() + 60_000
        while (true) {
            idleFor(10)
            ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>().lastOrNull {
                it.isShowing && it.window!!.decorView.find(TextView::class.java) { v -> v.text == title } != null
            }?.let { return it }
            if (System.currentTimeMillis() > deadline) return null
            Thread.sleep(5)
        }
    }

    @Test
    fun changePinAsksCurrentThenNewTwiceAndRestartsOnMismatch() {
        click("changepassword")
        assertEquals(PinChangeActivity::class.java.name, next().component!!.className)
        // The current PIN is stored before the change screen is built, so its first prompt checks
        // against 1234.
        NotesDatabase.savePassword(app, "1234")
        val change = Robolectric.buildActivity(PinChangeActivity::class.java).setup().get()
        idleUntil { change.shownText(R.id.txtDisplay) == change.getString(R.string.enter_current_pin) }
        change.typePin("1234")
        change.findViewById<View>(R.id.btnReset).performClick()
        // Position 1 is the entry after 4 digits, so the new PIN takes 5 digits, as the 56780
        // entries and the "(5 Digits)" prompt show.
        pickDigitCount(1)
        // the new length is saved with the new PIN: leaving here keeps the current PIN's length
        assertEquals(4, PrefsManager.getPinLength(app))
        change.typePin("56780")
        change.typePin("56790")
        assertEquals(change.getString(R.string.pins_not_matched), ShadowToast.getTextOfLatestToast())
        // After a mismatch the flow starts over at the first entry of the new PIN, rather than at
        // the current-PIN step.
        assertEquals(change.getString(R.string.enter_new_pin) + "(5 Digits)", change.shownText(R.id.txtDisplay))
        change.typePin("56780")
        change.typePin("56780")
        assertTrue(idleUntil { change.isFinishing })
        assertEquals("56780", NotesDatabase.getLoginPassword(app))
        assertEquals(5, PrefsManager.getPinLength(app))
    }

    @Test
    fun switchesNeedTheirHardwareAndCameraPermission() {
        val finger = pref<SwitchPreference>("unlock_with_finger")
        // Without the fingerprint feature the switch stays off and a toast says why.
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, false)
        click("unlock_with_finger")
        assertEquals(app.getString(R.string.err_fingerprint_cannot_enable), ShadowToast.getTextOfLatestToast())
        assertFalse(finger.isChecked)
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true)
        // Both the feature and a biometric manager that can authenticate are set before the second
        // click turns the switch on.
        Shadow.extract<ShadowBiometricManager>(app.getSystemService(BiometricManager::class.java)).setCanAuthenticate(true)
        click("unlock_with_finger")
        assertTrue(finger.isChecked)

        val selfie = pref<SwitchPreference>("intruder_selfie")
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true)
        click("intruder_selfie")
        // Turning the selfie switch on first asks for the camera permission, and it stays off
        // until the grant arrives.
        assertFalse(selfie.isChecked)
        val request = shadowOf(settings).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.CAMERA), request.requestedPermissions.toList())
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        // The grant is fed back by hand with the request's own code and permissions.
        settings.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertTrue(selfie.isChecked)
        // Once the permission is held, each click just toggles the switch.
        click("intruder_selfie")
        assertFalse(selfie.isChecked)
        click("intruder_selfie")
        assertTrue(selfie.isChecked)
    }

    @Test
    fun linksBreakInLogVersionAndThemeAppliedAtOnce() {
        click("breakin_attempts")
        assertEquals(IntruderViewActivity::class.java.name, next().component!!.className)
        // Each link preference opens an ACTION_VIEW intent whose data is the URL kept in the app's
        // strings.
        for ((key, url) in mapOf("moreapps" to R.string.more_apps_url, "privacypolicy" to R.string.privacy_policy_url)) {
            click(key)
            next().let { assertEquals(Intent.ACTION_VIEW, it.action); assertEquals(app.getString(url), it.dataString) }
        }
        assertEquals(app.getString(R.string.app_version_name), pref<Preference>("app_version").summary)

        // Earlier activities are forgotten first, because AppCompat would recreate every activity
        // it still knows of when the mode changes.
        forgetEarlierActivities()
        click("app_theme_val")
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.let { it.performItemClick(it, 1, 1) }
        idleFor(100)
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
        assertEquals("1", PrefsManager.getTheme(app))
    }

    @Test
    fun backupAfterConfirmWritesPbfAndSaysSo() {
        click("backupNotes")
        // The backup only runs after its confirm dialog. The success dialog comes after the
        // backup's IO pause, so shownDialog waits for it.
        shownDialog("Backup")!!.clickPositive()
        assertTrue(shownDialog("Success") != null)
        assertTrue(backups.listFiles()!!.single().name.matches(Regex("Password_Backup_.*\\.pbf")))
    }

    @Test
    fun restoreAcceptsOnlyThePasswordManagerTree() {
        click("restoreNotes")
        shownDialog("Access Required")!!.clickPositive()
        val picker = next()
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.action)
        // Picking the Download folder itself is refused with the "Wrong" dialog, which leads back
        // to the picker.
        val root = "content://com.android.externalstorage.documents/tree/primary%3ADownload"
        shadowOf(settings).receiveResult(picker, Activity.RESULT_OK, Intent().setData(Uri.parse(root)))
        shownDialog("Wrong")!!.clickPositive()
        // %2F is an encoded slash, so this tree is Download/PasswordManager; it is accepted and
        // stored as the base path.
        val right = Uri.parse("$root%2FPasswordManager")
        shadowOf(settings).receiveResult(next(), Activity.RESULT_OK, Intent().setData(right))
        assertEquals(right.toString(), StorageAccess.getBasePathUri(app))
        // The folder is empty, because setUp deleted every backup.
        assertTrue(shownDialog("Message")!!.message().startsWith("There are no backup files found"))
    }

    @Test
    fun restoreGivesBackEntriesOnlyUnderItsEmailAndOverwritesOnRequest() {
        val saved = notes()
        BackupManager(settings).backup()
        val file = backups.listFiles()!!.single().path
        NotesDatabase.clearTable(app, "notesdata")
        // With overwrite false and an empty table, the restore brings back both rows unchanged.
        assertTrue(BackupManager(settings).restore(file, false))
        assertEquals(saved, notes())

        NotesDatabase.updateNote(app, "notes", "Changed", 1L, "x", "1")
        val manager = BackupManager(settings)
        assertTrue(manager.restore(file, false))
        // Both titles are skipped, including Mail, which was not edited: without overwrite, any
        // entry already present is skipped and the local edit of entry 1 stays.
        assertEquals(listOf("Bank", "Mail"), manager.skippedTitles.sortedBy { it.toString() })
        assertEquals("Changed", notes()[0][1])
        // With overwrite true the backup's rows replace the local ones.
        assertTrue(manager.restore(file, true))
        assertEquals(saved, notes())

        PrefsManager.setRecoveryEmail(app, "other@example.com")
        NotesDatabase.clearTable(app, "notesdata")
        // Under a different recovery email the same file is refused: restore gives false and no
        // row comes back.
        assertFalse(BackupManager(settings).restore(file, false))
        assertTrue(notes().isEmpty())
    }
}
