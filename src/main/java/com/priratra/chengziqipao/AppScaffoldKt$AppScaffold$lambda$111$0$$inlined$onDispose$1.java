package com.priratra.chengziqipao;

import androidx.compose.runtime.DisposableEffectResult;

import kotlin.jvm.functions.Function0;

/**
 * On disposal, invokes the action captured at creation, with no arguments.
 */
public final class AppScaffoldKt$AppScaffold$lambda$111$0$$inlined$onDispose$1 implements DisposableEffectResult {
    public final Function0 action;

    public AppScaffoldKt$AppScaffold$lambda$111$0$$inlined$onDispose$1(Function0 voidAction) {
        this.action = voidAction;
    }

    @Override
    public final void dispose() {
        this.action.invoke();
    }
}
