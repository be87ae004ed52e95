/*
 * Exposes the Privacy Sandbox TopicsManager suspend API as a ListenableFuture for callers that do
 * not use coroutines. create returns a PlatformTopicsProvider wrapping the obtained manager, and
 * each getTopics call on it runs the suspend call in a coroutine and turns the resulting Deferred
 * into a future.
 */
package app.topics

import android.content.Context
import androidx.privacysandbox.ads.adservices.topics.GetTopicsRequest
import androidx.privacysandbox.ads.adservices.topics.GetTopicsResponse
import androidx.privacysandbox.ads.adservices.topics.TopicsManager
import com.google.common.util.concurrent.ListenableFuture
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.guava.asListenableFuture

abstract class TopicsProvider {
    abstract fun getTopics(request: GetTopicsRequest): ListenableFuture<GetTopicsResponse>

    private class PlatformTopicsProvider(private val topicsManager: TopicsManager) : TopicsProvider() {
        override fun getTopics(request: GetTopicsRequest): ListenableFuture<GetTopicsResponse> =
            CoroutineScope(Dispatchers.Main).async {
                topicsManager.getTopics(request)
            }.asListenableFuture()
    }

    companion object {
        // Returns null when no TopicsManager can be obtained for the context.
        @JvmStatic
        fun create(context: Context): TopicsProvider? {
            val topicsManager = TopicsManager.obtain(context)
            return if (topicsManager != null) PlatformTopicsProvider(topicsManager) else null
        }
    }
}
