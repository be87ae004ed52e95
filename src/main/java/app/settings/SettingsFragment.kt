/*
 * Builds the app's settings screen from the preferences XML and attaches one handler per
 * preference key, each of which calls into the host MySettingsActivity for verification, lock
 * control and launching other activities. Backup calls BackupManager on the IO dispatcher behind a
 * progress dialog. Restore first settles folder access, then lists .pbf files newest first in a
 * single-choice dialog, copies a picked document into the cache when needed, and restores it,
 * running a second pass with overwrite on when records already exist. The fingerprint and
 * intruder-selfie switches reject the framework's change and set their own state.
 */
package app.settings

import android.app.Activity
import android.content.DialogInterface
import android.net.Uri
import android.os.Bundle
import androidx.activity.result.ActivityResult
import androidx.appcompat.app.AlertDialog
import androidx.biometric.BiometricManager
import androidx.documentfile.provider.DocumentFile
import androidx.lifecycle.lifecycleScope
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.SwitchPreference
import app.ads.display.CategoryCount
import app.ads.display.MessageDialogFragment
import app.ads.display.StorageAccess
import app.ads.display.AppUtilsKt.applyTheme
import app.ads.display.AppUtilsKt.hasCameraPermission
import app.backup.BackupManager
import app.logging.AppLogger
import app.util.LinkOpener
import storage.StorageUtils
import app.base.createIntent
import app.util.hasStorageAccess
import app.util.isDarkThemeEnabled
import app.util.hasFingerprintSensor
import app.base.showConfirmDialog
import app.base.showMessageDialog as showMessage
import app.base.showToast
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.midatec.passwords.R
import com.midatec.passwords.activity.IntruderViewActivity
import com.midatec.passwords.activity.MySettingsActivity
import com.midatec.passwords.activity.PinChangeActivity
import com.midatec.passwords.activity.RecoveryEmailActivity
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Must be hosted by MySettingsActivity, since every handler works through that activity's methods.
 */
class SettingsFragment : PreferenceFragmentCompat() {

    /**
     * Set in onCreatePreferences, so reading it before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var baseActivity: MySettingsActivity
    /**
     * Kept so setIntruderSelfieChecked can reach the switch later; it stays null before
     * onCreatePreferences runs or if the XML has no "intruder_selfie" key.
     */
    private var intruderSelfiePref: SwitchPreference? = null

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        // The cast throws ClassCastException if the fragment is attached to any other activity.
        baseActivity = activity as MySettingsActivity

        addPreferencesFromResource(R.xml.preferences)

        findPreference<ListPreference>("app_theme_val")?.apply {
            // A null value means nothing is stored yet, so index 2 or 0 is chosen from the current
            // dark-theme state; a stored choice is never overridden.
            if (value == null) {
                setValueIndex(if (isDarkThemeEnabled(baseActivity)) 2 else 0)
            }
            // onThemeChanged returns true, so the framework stores the new value after the theme
            // is applied.
            setOnPreferenceChangeListener { pref, value -> onThemeChanged(pref, value) }
        }

        findPreference<Preference>("backupNotes")
            ?.setOnPreferenceClickListener { pref -> onBackupNotesClick(pref) }

        findPreference<Preference>("restoreNotes")
            ?.setOnPreferenceClickListener { pref -> onRestoreNotesClick(pref) }

        findPreference<Preference>("changepassword")
            ?.setOnPreferenceClickListener { pref -> onChangePasswordClick(pref) }

        findPreference<Preference>("recoveryemail")
            ?.setOnPreferenceClickListener { pref -> onRecoveryEmailClick(pref) }

        findPreference<Preference>("unlock_with_finger")
            ?.setOnPreferenceChangeListener { preference, newValue -> onFingerprintToggled(preference, newValue) }

        intruderSelfiePref = findPreference("intruder_selfie")
        // Runs on every creation, so a stored "on" is cleared whenever camera permission is
        // missing, for example after it was revoked.
        if (!hasCameraPermission(baseActivity)) {
            intruderSelfiePref?.isChecked = false
        }
        intruderSelfiePref?.setOnPreferenceChangeListener { preference, newValue ->
            onIntruderSelfieToggled(preference, newValue)
        }

        findPreference<Preference>("breakin_attempts")
            ?.setOnPreferenceClickListener { pref -> onBreakinAttemptsClick(pref) }

        findPreference<Preference>("moreapps")
            ?.setOnPreferenceClickListener { pref -> onMoreAppsClick(pref) }

        findPreference<Preference>("app_version")?.apply {
            summary = getString(R.string.app_version_name)
        }

        findPreference<Preference>("privacypolicy")
            ?.setOnPreferenceClickListener { pref -> onPrivacyPolicyClick(pref) }
    }

    /**
     * Setting isChecked directly does not call the change listener, so the listener's permission
     * request is bypassed; this does nothing while the preference is null.
     */
    fun setIntruderSelfieChecked() {
        intruderSelfiePref?.isChecked = true
    }

    /**
     * Returning true marks the click as handled; setLockEnabled(false) is called before the
     * external link is opened.
     */
    private fun onMoreAppsClick(preference: Preference): Boolean {
        baseActivity.setLockEnabled(false)
        LinkOpener.openMoreApps(baseActivity)
        return true
    }

    private fun onPrivacyPolicyClick(preference: Preference): Boolean {
        baseActivity.setLockEnabled(false)
        LinkOpener.openPrivacyPolicy(baseActivity)
        return true
    }

    // ------------------------------------------------------------------
    // Backup / Restore
    // ------------------------------------------------------------------

    private fun onBackupNotesClick(preference: Preference): Boolean {
        // The dialog appears only when the callback given to doAfterVerify runs.
        baseActivity.doAfterVerify { showBackupDialog() }
        return true
    }

    private fun onRestoreNotesClick(preference: Preference): Boolean {
        val activity = baseActivity
        // Runs on the activity's lifecycleScope, so the work is cancelled if the activity is
        // destroyed.
        activity.lifecycleScope.launch(Dispatchers.Main) {
            // Without storage access, the folder is created and the chooser, which then scans the
            // plain folder, is shown only through doAfterVerify.
            if (!hasStorageAccess(activity)) {
                activity.doAfterVerify {
                    File("${StorageUtils.getStoragePath(activity)}/Download/PasswordManager").mkdirs()
                    showRestoreFileChooser()
                }
                return@launch
            }

            withContext(Dispatchers.IO) {
                File("${StorageUtils.getStoragePath(activity)}/Download/PasswordManager").mkdirs()
            }
            // Both the saved tree URI string and the permission check must pass; if either fails,
            // the user is sent to the folder picker.
            val hasAccess = withContext(Dispatchers.IO) {
                StorageAccess.getBasePathUri(activity).isNotEmpty() && StorageAccess.hasStoragePermission(activity)
            }
            when {
                hasAccess -> showRestoreFileChooser()
                else -> showConfirmDialog(activity, "Access Required",
                    "Android 11 and above devices needs permission to read your backup files, So kindly click \"USE THIS FOLDER\" button from next screen",
                    "Proceed") {
                    // The picker result goes to handleFolderResult, which checks the chosen folder
                    // before saving it.
                    StorageAccess.openStorageTreePicker(activity) { handleFolderResult(it) }
                }
            }
        }
        return true
    }

    private fun handleFolderResult(result: ActivityResult) {
        // A cancelled picker or a result without a URI ends the flow silently.
        if (result.resultCode != Activity.RESULT_OK) return
        val treeUri = result.data?.data ?: return
        // The tree URI keeps its path percent-encoded, so the folder is matched as
        // "Download%2FPasswordManager"; any other folder reopens the picker with the same
        // callback, repeating until the user picks it or cancels.
        if (!treeUri.toString().contains("Download%2FPasswordManager")) {
            showConfirmDialog(baseActivity, "Wrong",
                "Wrong selection, kindly select the \"PasswordManager\" folder",
                "Try Again") {
                StorageAccess.openStorageTreePicker(baseActivity) { handleFolderResult(it) }
            }
            return
        }
        // The URI is saved before listing, because loadBackupFiles reads the base path back from
        // StorageAccess.
        StorageAccess.saveBasePathUri(baseActivity, treeUri)
        AppLogger.log("treeUri : $treeUri")
        showRestoreFileChooser()
    }

    private fun showBackupDialog() {
        showConfirmDialog(baseActivity, "Backup",
            "Do you want to backup your passwords?", "Yes") { backupToDownloads() }
    }

    private fun backupToDownloads() {
        // Uses the fragment's lifecycleScope, unlike the restore flow, so leaving the fragment
        // cancels the backup coroutine.
        lifecycleScope.launch(Dispatchers.Main) {
            val progress = MessageDialogFragment("Backup", "Processing...\nPlease wait few seconds..")
            progress.show(baseActivity.supportFragmentManager, "")
            withContext(Dispatchers.IO) {
                BackupManager(baseActivity).backup()
                // The pause follows the backup, so the progress dialog stays up three seconds
                // beyond the backup's own run time.
                delay(3000)
            }
            progress.dismissIfAttached()
            showMessage(baseActivity, "Success", "Your backup saved successfully at \"Download/PasswordManager\"")
        }
    }

    private fun showRestoreFileChooser() {
        baseActivity.lifecycleScope.launch(Dispatchers.Main) {
            val progress = MessageDialogFragment(getString(R.string.restore),
                "Fetching .pbf files\nplease wait..")
            progress.show(baseActivity.supportFragmentManager, "")

            val itemList = ArrayList<CategoryCount>()
            // withContext suspends until loading ends, so itemList is complete when the
            // Main-thread code below reads it.
            withContext(Dispatchers.IO) { loadBackupFiles(itemList) }

            progress.dismissIfAttached()

            // Labels keep itemList's order, so the dialog position N maps to itemList[N].
            val items = itemList.map { it.label }.toTypedArray<CharSequence>()

            // The null item listener only moves the selection; index 0 is preselected, so a
            // checked position always exists when Restore is pressed.
            if (items.isNotEmpty()) {
                MaterialAlertDialogBuilder(baseActivity)
                    .setTitle("Select a file")
                    .setSingleChoiceItems(items, 0, null)
                    .setPositiveButton("Restore") { dialog, which -> onFileChosen(itemList, dialog, which) }
                    .setNegativeButton("Cancel", null)
                    .create()
                    .show()
            } else {
                showMessage(baseActivity, "Message", "There are no backup files found. Please move your backup files to \"Download/PasswordManager\" and retry restore process.")
            }
        }
    }

    // Collects .pbf backups from the picked folder or the Download/PasswordManager directory, newest first.
    private suspend fun loadBackupFiles(itemList: ArrayList<CategoryCount>) {
        // Waits half a second before scanning, keeping the progress dialog visible.
        delay(500)
        if (hasStorageAccess(baseActivity)) {
            // requireContext throws IllegalStateException if the fragment has been detached by the
            // time this runs on the IO thread.
            val dir = DocumentFile.fromTreeUri(
                requireContext().applicationContext,
                Uri.parse(StorageAccess.getBasePathUri(baseActivity))
            ) ?: return
            // The folder must be readable, existing, a directory and writable; otherwise nothing
            // is listed and the empty list leads to the "no backup files" message.
            if (dir.canRead() && dir.exists() && dir.isDirectory && dir.canWrite()) {
                for (file in dir.listFiles()) {
                    // Documents whose name cannot be read are skipped.
                    val fileName = file.name ?: continue
                    if (fileName.endsWith(".pbf")) {
                        val cc = CategoryCount()
                        cc.label  = fileName
                        cc.key    = file.uri.toString()
                        // The modification time doubles as the sort key.
                        cc.count  = file.lastModified()
                        itemList.add(cc)
                    }
                }
            }
            // Sorts by count descending, so times 100, 300, 200 become 300, 200, 100, newest
            // first.
            if (itemList.size > 1) itemList.sortWith { p1, p2 -> p2.count.compareTo(p1.count) }
        } else {
            val folder = File("${StorageUtils.getStoragePath(baseActivity)}/Download/PasswordManager")
            if (!folder.exists()) return
            // listFiles returns null on an I/O error, which leaves the list empty; the suffix test
            // is case-sensitive, so "x.PBF" is not listed.
            folder.listFiles()?.forEach { file ->
                if (file.absolutePath.endsWith(".pbf")) {
                    val cc = CategoryCount()
                    cc.label  = file.name
                    cc.key    = file.absolutePath
                    cc.count  = file.lastModified()
                    itemList.add(cc)
                }
            }
            if (itemList.size > 1) itemList.sortWith { p1, p2 -> p2.count.compareTo(p1.count) }
        }
    }

    private fun onFileChosen(itemList: ArrayList<CategoryCount>, dialog: DialogInterface, which: Int) {
        // The which argument is ignored; the choice comes from the dialog's checked position,
        // which indexes itemList.
        val position = (dialog as AlertDialog).listView.checkedItemPosition
        when {
            hasStorageAccess(baseActivity) -> {
                lifecycleScope.launch(Dispatchers.Main) {
                    // Copy the chosen document into the cache so it can be restored from a file path
                    withContext(Dispatchers.IO) {
                        // On this path the key is a document URI string, not a file path.
                        val uri = Uri.parse(itemList[position].key)
                        baseActivity.contentResolver.openInputStream(uri)?.use { input ->
                            FileOutputStream(baseActivity.cacheDir.toString() + "/temp.pbf").use { output -> input.copyTo(output) }
                        }
                    }
                    // Each restore overwrites the same cache file, which is passed to startRestore
                    // after the copy finishes.
                    startRestore("${baseActivity.cacheDir}/temp.pbf", false)
                }
            }
            else -> startRestore(itemList[position].key, false)
        }
    }

    private fun startRestore(backupFile: String, overwrite: Boolean) {
        // Called first with overwrite false; a new BackupManager is made for every pass, so
        // skippedTitles only holds the current pass's results.
        lifecycleScope.launch(Dispatchers.Main) {
            val backupManager = BackupManager(baseActivity)
            val wait = MessageDialogFragment("Restore", "Processing...\nPlease wait few seconds..")
            wait.show(baseActivity.supportFragmentManager, "")

            val isSuccess = withContext(Dispatchers.IO) {
                // The three-second pause comes before the restore, so every attempt, even a
                // failing one, keeps the dialog up at least that long.
                delay(3000)
                backupManager.restore(backupFile, overwrite)
            }

            wait.dismissIfAttached()
            if (isSuccess) {
                // A successful pass can still skip records; with titles A and B the prompt lists
                // "A" and "B" on separate lines, and confirming reruns the same file with
                // overwrite true.
                if (backupManager.skippedTitles.size > 0) {
                    val message = StringBuilder("Following records are already there,\n\n")
                    for (title in backupManager.skippedTitles) message.append(title).append("\n")
                    message.append("\nDo you want to overwrite this?")
                    showConfirmDialog(baseActivity, "Message", message.toString(), "Overwrite") {
                        startRestore(backupFile, true)
                    }
                } else {
                    showToast(baseActivity, "Successfully restored")
                }
            } else {
                // Any false result from restore shows this recovery-email message, whatever the
                // cause.
                showMessage(baseActivity, "Error", "This may not be your backup file because your recovery email id does not match the encrypted file, please change your recovery email id and try again.")
            }
        }
    }

    // ------------------------------------------------------------------
    // Account & Security
    // ------------------------------------------------------------------

    private fun onChangePasswordClick(preference: Preference): Boolean {
        baseActivity.setLockEnabled(false)
        // The result code from the change-PIN screen is passed to the activity's handleResultCode.
        baseActivity.launchForResult(createIntent(baseActivity, PinChangeActivity::class.java)) {
            baseActivity.handleResultCode(it.resultCode)
        }
        return true
    }

    private fun onRecoveryEmailClick(preference: Preference): Boolean {
        baseActivity.setLockEnabled(false)
        val intent = createIntent(baseActivity, RecoveryEmailActivity::class.java).apply {
            // The extra is attached before launch so the recovery-email screen can read where it
            // was opened from.
            putExtra("coming_from", "settings")
        }
        baseActivity.launchForResult(intent) { baseActivity.handleResultCode(it.resultCode) }
        return true
    }

    /**
     * Called when the user taps the fingerprint toggle in settings.
     * Validates requirements before allowing the toggle to change.
     */
    private fun onFingerprintToggled(preference: Preference, newValue: Any?): Boolean {
        // Every branch returns false, so the framework never applies newValue; the switch is
        // changed only by the isChecked assignments here.
        val switch = preference as SwitchPreference
        return if (!hasFingerprintSensor(baseActivity)) {
            switch.isChecked = false
            showToast(baseActivity, getString(R.string.err_fingerprint_cannot_enable))
            false
        } else if (BiometricManager.from(baseActivity).canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_STRONG) == BiometricManager.BIOMETRIC_SUCCESS) {
            // Flips the current state, so when the check passes, one tap turns the switch on and
            // the next turns it off.
            switch.isChecked = !switch.isChecked
            false
        } else {
            switch.isChecked = false
            showToast(baseActivity, getString(R.string.err_fingerprint_cannot_enable))
            false
        }
    }

    private fun onThemeChanged(preference: Preference, newValue: Any?): Boolean {
        baseActivity.setLockEnabled(false)
        // The list value must be an integer string; anything else throws NumberFormatException
        // before the value is stored.
        applyTheme(baseActivity, newValue.toString().toInt())
        return true
    }

    /**
     * The handler returns false, so the switch is only ever set from here or from
     * setIntruderSelfieChecked. Unchecking always succeeds. Checking keeps the switch on only
     * while requestCameraPermissionIfMissing() is false.
     */
    private fun onIntruderSelfieToggled(preference: Preference, newValue: Any?): Boolean {
        val switch = preference as SwitchPreference
        // The listener runs before any change, so isChecked still holds the state from before the
        // tap.
        if (switch.isChecked) {
            switch.isChecked = false
        } else {
            switch.isChecked = !baseActivity.requestCameraPermissionIfMissing()
        }
        return false
    }

    private fun onBreakinAttemptsClick(preference: Preference): Boolean {
        // Clears the lock flag before opening the break-in attempts screen and passes its result
        // code back to the activity.
        baseActivity.setLockEnabled(false)
        baseActivity.launchForResult(createIntent(baseActivity, IntruderViewActivity::class.java)) {
            baseActivity.handleResultCode(it.resultCode)
        }
        return true
    }
}
