package logging

import android.content.Context
import app.logging.AppLogger

/** Sets the logger up for the app: tagged with the package name, on or off. */
object AppSetup {
    fun setup(context: Context, loggingEnabled: Boolean) {
        AppLogger.setTag(context.packageName)
        AppLogger.setEnabled(loggingEnabled)
    }
}
