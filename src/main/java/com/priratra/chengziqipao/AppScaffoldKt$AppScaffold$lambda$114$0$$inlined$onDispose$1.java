package com.priratra.chengziqipao;

import androidx.compose.runtime.DisposableEffectResult;

public final class AppScaffoldKt$AppScaffold$lambda$114$0$$inlined$onDispose$1 implements DisposableEffectResult {
    @Override
    public final void dispose() {
        // Drops the ApiConfig.controller reference when this effect leaves composition.
        ApiConfig.controller = null;
    }
}
