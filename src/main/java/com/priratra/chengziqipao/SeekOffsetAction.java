/*
 * A click action that seeks the audio controller 15000 ms from the position held in the
 * MutableLongState. Direction 0 seeks back, and any other value seeks forward.
 */
package com.priratra.chengziqipao;

import androidx.compose.runtime.MutableLongState;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class SeekOffsetAction implements Function0 {
    public final int direction;
    public final AudioPlayerController controller;
    public final MutableLongState position;

    public SeekOffsetAction(AudioPlayerController audioPlayerController, MutableLongState mutableLongState, int i) {
        this.direction = i;
        this.controller = audioPlayerController;
        this.position = mutableLongState;
    }

    @Override
    public final Object invoke() {
        // 0 seeks back 15 s, otherwise forward 15 s
        switch (this.direction) {
            case 0:
                // No clamping happens here: at position 5000 this seeks to -10000, and any bounds
                // are left to seekTo.
                this.controller.seekTo(this.position.getLongValue() - 15000);
                return Unit.INSTANCE;
            default:
                // Likewise this can pass a target beyond the media length, for example 15000 past
                // the end.
                this.controller.seekTo(this.position.getLongValue() + 15000);
                return Unit.INSTANCE;
        }
    }
}
