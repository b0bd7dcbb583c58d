/*
 * A no-argument callback that, when invoked, launches a coroutine in the given scope to scroll the
 * lazy list to the item at index count. invoke returns Unit as soon as the coroutine is launched,
 * before the scroll finishes.
 */
package com.priratra.chengziqipao;

import androidx.compose.foundation.lazy.LazyListState;

import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function0;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;

public final class ScrollToItemTask implements Function0 {
    public final int kind;
    public final int count;
    public final Object scope;
    public final Object listState;

    public ScrollToItemTask(CoroutineScope scope, LazyListState listState, int count) {
        this.kind = 0;
        this.scope = scope;
        this.listState = listState;
        this.count = count;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        // The empty context adds nothing, so the scroll runs on the scope's own dispatcher.
        BuildersKt.launch((CoroutineScope) this.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new ScrollToItemLambda((LazyListState) this.listState, this.count));
        return Unit.INSTANCE;
    }
}
