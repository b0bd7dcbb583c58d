/*
 * Counts a CountDownLatch down by one each time the MediaPlayer it is registered on finishes
 * playback, letting a thread blocked in await resume.
 */
package com.priratra.chengziqipao;

import android.media.MediaPlayer;

import java.util.concurrent.CountDownLatch;

public final class CompletionLatchListener implements MediaPlayer.OnCompletionListener {
    public final CountDownLatch latch;

    public CompletionLatchListener(CountDownLatch latch) {
        this.latch = latch;
    }

    @Override
    public final void onCompletion(MediaPlayer mediaPlayer) {
        this.latch.countDown();
    }
}
