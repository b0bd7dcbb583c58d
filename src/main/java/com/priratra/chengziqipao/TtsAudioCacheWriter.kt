/*
 * Synthesizes speech for each chunk in order, saves each result as an mp3 in the app cache
 * directory, and sends it to a channel for playback. Work stops as soon as
 * `TtsPlayer.currentRequestId` no longer matches `requestId`. The channel is always closed at the
 * end, so the receiver sees the end of the stream.
 */
package com.priratra.chengziqipao

import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.channels.SendChannel

suspend fun writeTtsAudioCache(
    items: List<SpeechChunk>,
    requestId: Long,
    writer: SendChannel<AudioFile>,
) {
    try {
        for (item in items) {
            // This check runs before each chunk, so starting a newer request stops this loop.
            if (TtsPlayer.currentRequestId != requestId) {
                break
            }
            var bytes = TtsPlayer.synthesize(
                requestId,
                item.text,
                TtsPlaylist.current().ttsVoice,
            )
            // An empty result is retried once while the request is still current. A second empty
            // result skips the chunk.
            if (bytes.isEmpty() && TtsPlayer.currentRequestId == requestId) {
                bytes = TtsPlayer.synthesize(
                    requestId,
                    item.text,
                    TtsPlaylist.current().ttsVoice,
                )
            }
            // The request may change while synthesis runs, so it is checked again before writing.
            if (bytes.isNotEmpty() && TtsPlayer.currentRequestId == requestId) {
                val file = File(
                    TtsPlayer.context().cacheDir,
                    "reader_tts_${requestId}_${item.charOffset}.mp3",
                )
                FileOutputStream(file).use { fileOutput ->
                    fileOutput.write(bytes)
                }
                // `send` suspends while the channel has no room, which paces synthesis to the
                // receiver.
                writer.send(AudioFile(item, file))
            }
        }
    } finally {
        // The channel is closed normally, even when the loop breaks or throws, and any exception
        // still propagates.
        writer.close(null)
    }
}
