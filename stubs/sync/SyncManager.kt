// Stand-in for sync.SyncManager: LoginActivity comes from another version of the app, which had a
// sync service. This version of the app has no sync service, so sync() runs onDone at once and
// does nothing else.
package sync

import android.app.Activity

@Suppress("UNUSED_PARAMETER")
class SyncManager(activity: Activity) {
    fun sync(onDone: () -> Unit) {
        onDone()
    }
}
