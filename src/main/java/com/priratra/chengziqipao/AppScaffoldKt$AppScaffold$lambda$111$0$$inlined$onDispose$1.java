package com.priratra.chengziqipao;

import androidx.compose.runtime.DisposableEffectResult;

/**
 * On disposal, invokes the action captured at creation, with no arguments.
 */
public final class AppScaffoldKt$AppScaffold$lambda$111$0$$inlined$onDispose$1 implements DisposableEffectResult {
    public final a4.s action;

    public AppScaffoldKt$AppScaffold$lambda$111$0$$inlined$onDispose$1(a4.s voidAction) {
        this.action = voidAction;
    }

    @Override
    public final void dispose() {
        this.action.invoke();
    }
}
