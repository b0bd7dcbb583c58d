package com.priratra.chengziqipao

import androidx.compose.foundation.lazy.LazyListState
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn

/**
 * The coroutine body that [ScrollToItemTask] launches: scrolls the list to the item at [count].
 */
internal class ScrollToItemLambda(
    private val listState: LazyListState,
    private val count: Int,
) : (CoroutineScope, Continuation<Unit>) -> Any? {
    override fun invoke(scope: CoroutineScope, completion: Continuation<Unit>): Any? =
        suspend { listState.scrollToItem(count) }.startCoroutineUninterceptedOrReturn(completion)
}
