/*
 * A suspend function object that blocks its calling thread in 100 ms waits on the latch and, after
 * each wait, copies TtsPlayer's playback position into the shared IntRef on the main dispatcher.
 */
package com.priratra.chengziqipao

import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Publishes the current progress on the main thread until the latch opens or the token changes
class LatchWaitLambda(
    private val latch: CountDownLatch,
    private val token: Long,
    private val resultRef: Ref.IntRef
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // The loop also stops once TtsPlayer.currentRequestId no longer equals token, so a
        // superseded request stops polling even if its latch never reaches zero.
        while (latch.count > 0L && TtsPlayer.currentRequestId == token) {
            latch.await(100, TimeUnit.MILLISECONDS)
            val progress = TtsPlayer.progress().position
            withContext(Dispatchers.Main) {
                resultRef.element = progress
            }
        }
    }
}
