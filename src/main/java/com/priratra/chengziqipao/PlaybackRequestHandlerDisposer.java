package com.priratra.chengziqipao;

import androidx.compose.runtime.DisposableEffectResult;

public final class PlaybackRequestHandlerDisposer implements DisposableEffectResult {
    @Override
    public final void dispose() {
        // Drops the ApiConfig.playbackRequestHandler reference when this effect leaves composition.
        ApiConfig.playbackRequestHandler = null;
    }
}
