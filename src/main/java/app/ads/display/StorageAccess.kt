package app.ads.display

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.DocumentsContract
import androidx.activity.result.ActivityResult
import androidx.preference.PreferenceManager
import app.settings.AppActivity

/**
 * The document tree (Download/PasswordManager) that backups are read from on Android 11 and up:
 * its URI, kept in the default shared preferences, and the persisted permission on it.
 */
object StorageAccess {
    private const val KEY_BASE_PATH_URI = "storage_base_path_uri"
    private const val INITIAL_URI =
        "content://com.android.externalstorage.documents/document/primary%3ADownload%2FPasswordManager"

    /** The saved tree URI, "" when none was picked. */
    fun getBasePathUri(context: Context): String =
        PreferenceManager.getDefaultSharedPreferences(context).getString(KEY_BASE_PATH_URI, "") ?: ""

    /** A persisted read permission is held for the saved tree URI. */
    fun hasStoragePermission(context: Context): Boolean {
        val saved = getBasePathUri(context)
        if (saved.isEmpty()) return false
        return context.contentResolver.persistedUriPermissions.any {
            it.uri.toString() == saved && it.isReadPermission
        }
    }

    fun saveBasePathUri(context: Context, uri: Uri) {
        context.contentResolver.takePersistableUriPermission(uri,
            Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        PreferenceManager.getDefaultSharedPreferences(context).edit()
            .putString(KEY_BASE_PATH_URI, uri.toString()).apply()
    }

    /** Opens the system folder picker, starting at Download/PasswordManager where supported. */
    fun openStorageTreePicker(activity: AppActivity, onResult: (ActivityResult) -> Unit) {
        activity.setLockEnabled(false)
        val intent = Intent(Intent.ACTION_OPEN_DOCUMENT_TREE).apply {
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION or
                Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                putExtra(DocumentsContract.EXTRA_INITIAL_URI, Uri.parse(INITIAL_URI))
            }
        }
        activity.launchForResult(intent, onResult)
    }
}
