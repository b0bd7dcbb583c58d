/*
 * Pause, play and stop map straight onto the player, while skip commands compute a target index
 * from the current playlist entry.
 */
package com.priratra.chengziqipao;

import android.support.v4.media.session.MediaSessionCompat;

/**
 * Routes media session transport controls to TtsPlayer.INSTANCE.
 */
public final class TtsMediaSessionCallback extends MediaSessionCompat.Callback {
    @Override
    public final void onPause() {
        TtsPlayer.INSTANCE.pause();
    }

    @Override
    public final void onPlay() {
        TtsPlayer.INSTANCE.play();
    }

    @Override
    public final void onSkipToNext() {
        TtsPlayer.INSTANCE.playAt(TtsPlaylist.current().index + 1);
    }

    @Override
    public final void onSkipToPrevious() {
        // Clamped at 0, so skip-previous on the first item replays index 0.
        TtsPlayer.INSTANCE.playAt(Math.max(0, TtsPlaylist.current().index - 1));
    }

    @Override
    public final void onStop() {
        TtsPlayer.INSTANCE.stop(true);
    }
}
