package com.priratra.chengziqipao;

import androidx.compose.foundation.lazy.LazyListState;

import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function0;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;

public final class ScrollOrDescriptorTask implements Function0 {
    public final int kind;
    public final int count;
    public final Object scopeOrName;
    public final Object stateOrDescriptor;

    public ScrollOrDescriptorTask(CoroutineScope scope, LazyListState listState, int count) {
        this.kind = 0;
        this.scopeOrName = scope;
        this.stateOrDescriptor = listState;
        this.count = count;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        BuildersKt.launch((CoroutineScope) this.scopeOrName, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new ScrollOrDescriptorTaskLambda((LazyListState) this.stateOrDescriptor, this.count));
        return Unit.INSTANCE;
    }
}
