/*
 * Plays speech clips in the order they arrive on a channel, each with its own MediaPlayer, waiting
 * on a latch for one to end before taking the next and deleting each clip file afterwards.
 * requestId ties this consumer to one request: once TtsPlayer.currentRequestId moves on, the
 * remaining clips are deleted unplayed and no finished or error state is written.
 */
package com.priratra.chengziqipao

import android.media.MediaPlayer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.withContext
import kotlin.jvm.internal.Ref
import java.util.concurrent.CountDownLatch

class PlayAudioCoroutine(private val source: Channel<AudioFile>, private val requestId: Long) {

    suspend fun run() {
        try {
            val audioIterator = source.iterator()
            while (true) {
                // hasNext suspends until a clip arrives or the channel closes; a close ends the
                // loop.
                if (!audioIterator.hasNext()) {
                    if (TtsPlayer.currentRequestId == requestId) {
                        TtsPlayer.onPlaybackFinished()
                    }
                    return
                }
                val playable = audioIterator.next()

                // Audio produced for an outdated request is discarded without playing
                if (TtsPlayer.currentRequestId != requestId) {
                    playable.file.delete()
                    continue
                }

                playAudio(playable)
            }
        } catch (e: Exception) {
            if (TtsPlayer.currentRequestId == requestId) {
                // An error stops playback and records the message in the playlist state, only for
                // the current request.
                TtsPlaylist.update { it.copy(isPlaying = false, error = e.toString()) }
                TtsPlayer.refresh()
            }
        }
    }

    private suspend fun playAudio(audio: AudioFile) {
        val mediaPlayer = MediaPlayer()
        try {
            mediaPlayer.setDataSource(audio.file.absolutePath)
            mediaPlayer.prepare()
            // Speed is read per clip, so a change applies from the next clip.
            mediaPlayer.playbackParams = mediaPlayer.playbackParams.setSpeed(TtsPlaylist.current().speed)

            TtsPlayer.currentPlayer = mediaPlayer
            TtsPlayer.currentItem = audio.item

            TtsPlaylist.update { it.copy(position = audio.item.charOffset) }

            // The latch is released once, by either completion or error; its listeners are set
            // before start, so a clip that ends at once still releases it. The blocking wait runs
            // on IO so the caller's thread is not held.
            val completionLatch = CountDownLatch(1)
            mediaPlayer.setOnCompletionListener(CompletionLatchListener(completionLatch))
            mediaPlayer.setOnErrorListener { _, _, _ -> completionLatch.countDown(); true }

            TtsPlayer.refresh()
            mediaPlayer.start()

            val waitResultRef = Ref.IntRef()
            withContext(Dispatchers.IO) {
                LatchWaitLambda(completionLatch, requestId, waitResultRef).invoke(this)
            }
        } finally {
            // Runs on completion, error or cancellation, so the player is released and the file
            // removed in every case.
            release(mediaPlayer, audio)
        }
    }

    private fun release(player: MediaPlayer, audio: AudioFile) {
        try {
            if (player.isPlaying) {
                player.stop()
            }
        } catch (_: Throwable) {
        }
        try {
            player.release()
        } catch (_: Throwable) {
        }
        // Cleared only if it is still this player, so a newer player set meanwhile is kept.
        if (TtsPlayer.currentPlayer == player) {
            TtsPlayer.currentPlayer = null
        }
        audio.file.delete()
    }
}
