/*
 * Wraps a callback as a Compose effect result, running it when the effect is disposed.
 */
package com.priratra.chengziqipao;

import androidx.compose.runtime.DisposableEffectResult;

import kotlin.jvm.functions.Function0;

public final class DisposeAction implements DisposableEffectResult {
    public final Function0 action;

    public DisposeAction(Function0 voidAction) {
        this.action = voidAction;
    }

    @Override
    public final void dispose() {
        // Throws if constructed with a null action.
        this.action.invoke();
    }
}
