package com.priratra.chengziqipao;

import androidx.compose.runtime.DisposableEffectResult;

public final class AppScaffoldKt$AppScaffold$lambda$110$0$$inlined$onDispose$1 implements DisposableEffectResult {
    @Override
    public final void dispose() {
        // Clearing this makes MainActivity's back press fall back to double-press exit.
        AppContextHolder.c = null;
    }
}
