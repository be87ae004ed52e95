package base

import android.app.Application

/** The application class every build of the app extends. */
open class BaseApplication : Application()
