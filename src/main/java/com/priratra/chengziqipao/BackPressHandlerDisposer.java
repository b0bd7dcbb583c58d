/*
 * Disposing clears AppContextHolder.backPressHandler, so back presses fall through to double-press
 * exit.
 */
package com.priratra.chengziqipao;

import androidx.compose.runtime.DisposableEffectResult;

public final class BackPressHandlerDisposer implements DisposableEffectResult {
    @Override
    public final void dispose() {
        AppContextHolder.backPressHandler = null;
    }
}
