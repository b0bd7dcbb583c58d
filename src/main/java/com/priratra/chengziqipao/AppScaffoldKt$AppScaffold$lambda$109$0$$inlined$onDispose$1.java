package com.priratra.chengziqipao;

import androidx.compose.runtime.DisposableEffectResult;

/**
 * Compose dispose hook: on leaving composition, the controller's contextMenu and playbackState are
 * cleared first, then stop() is called.
 */
public final class AppScaffoldKt$AppScaffold$lambda$109$0$$inlined$onDispose$1 implements DisposableEffectResult {
    public final AudioPlayerController scaffoldState;

    public AppScaffoldKt$AppScaffold$lambda$109$0$$inlined$onDispose$1(AudioPlayerController audioPlayerController) {
        this.scaffoldState = audioPlayerController;
    }

    @Override
    public final void dispose() {
        AudioPlayerController audioPlayerController = this.scaffoldState;
        audioPlayerController.contextMenu = null;
        audioPlayerController.playbackState = null;
        audioPlayerController.stop();
    }
}
