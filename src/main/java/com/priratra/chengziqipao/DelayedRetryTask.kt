/*
 * Runs one background job chosen by mode. Mode 0 warms the repository after 1.2 s, and mode 1
 * prefetches. In both, errors are swallowed and the result is Unit. Any other mode runs every
 * section tab in parallel and returns their pairs as a map.
 */
package com.priratra.chengziqipao

import app.ads.BackgroundTaskLambda
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.delay

class DelayedRetryTask(
    private val mode: Int,
    private val repository: BookRepository,
) {
    suspend fun run(scope: CoroutineScope): Any = when (mode) {
        0 -> {
            delay(1_200)
            runCatching { repository.warmUp() }
            Unit
        }
        1 -> {
            runCatching { repository.prefetchBooks(maxUrls = 10, intervalMs = 240L) }
            Unit
        }
        else -> {
            (
                sectionTabs.map { spec ->
                    scope.async { BackgroundTaskLambda(spec, repository).execute(null) as Pair<*, *> }
                }.awaitAll()
            ).toMap()
        }
    }
}
