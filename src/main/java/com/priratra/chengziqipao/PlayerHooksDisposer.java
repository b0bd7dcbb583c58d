/*
 * On dispose, detaches the controller's contextMenu and playbackState and then stops it; the
 * controller is fixed at construction and must be non-null.
 */
package com.priratra.chengziqipao;

import androidx.compose.runtime.DisposableEffectResult;

public final class PlayerHooksDisposer implements DisposableEffectResult {
    public final AudioPlayerController scaffoldState;

    public PlayerHooksDisposer(AudioPlayerController audioPlayerController) {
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
