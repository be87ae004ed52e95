package storage

import android.content.Context
import android.os.Environment
import java.io.File

object StorageUtils {

    /** The root of the primary external storage, e.g. /storage/emulated/0. */
    @Suppress("DEPRECATION", "UNUSED_PARAMETER")
    @JvmStatic
    fun getStoragePath(context: Context): String = Environment.getExternalStorageDirectory().absolutePath

    /** Deletes everything under [path]; the folder itself too when [deleteRoot] is true. */
    @Suppress("UNUSED_PARAMETER")
    @JvmStatic
    fun deleteRecursive(context: Context, path: String, deleteRoot: Boolean) {
        val root = File(path)
        if (!root.exists()) return
        if (root.isDirectory) {
            root.listFiles()?.forEach { it.deleteRecursively() }
        }
        if (deleteRoot) root.delete()
    }
}
