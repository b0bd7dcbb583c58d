package com.priratra.chengziqipao

import androidx.media3.common.PlaybackException
import androidx.media3.common.Player

/** The controller's own player listener: hands isPlaying, a playback error and the end of an item to its hooks. */
class AudioPlayerListener(private val controller: AudioPlayerController) : Player.Listener {
    override fun onIsPlayingChanged(isPlaying: Boolean) {
        controller.playbackState?.invoke(isPlaying)
    }

    override fun onPlaybackStateChanged(playbackState: Int) {
        if (playbackState == Player.STATE_ENDED) controller.contextMenu?.invoke()
    }

    override fun onPlayerError(error: PlaybackException) {
        controller.playbackState?.invoke(error)
    }
}
