package com.priratra.chengziqipao

import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/** The listen action without a handler of its own: hands [book] and its [episodes], from the first, to [onOpen]. */
class OpenEpisodesTask(
    private val episodes: List<*>,
    private val book: BookSummary,
    private val onOpen: Function4<BookSummary, List<*>, Int, Any?, Any?>?,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?,
    @Suppress("UNUSED_PARAMETER") kind: Int,
) : Function2<CoroutineScope, Continuation<Unit>, Any?> {
    override fun invoke(scope: CoroutineScope, continuation: Continuation<Unit>): Any? {
        onOpen?.invoke(book, episodes, 0, null)
        return Unit
    }
}
