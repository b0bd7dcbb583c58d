package com.priratra.chengziqipao

import java.io.File
import java.io.FileOutputStream

suspend fun writeTtsAudioCache(
    items: List<SpeechChunk>,
    requestId: Long,
    writer: a5.e,
) {
    try {
        for (item in items) {
            // Stops once another request becomes active.
            if (TtsPlayer.activeRequestId != requestId) {
                break
            }
            var bytes = TtsPlayer.synthesize(
                requestId,
                item.text,
                OpenSettings.current().ttsVoice,
            )
            // Retries exactly once on empty output.
            if (bytes.isEmpty() && TtsPlayer.activeRequestId == requestId) {
                bytes = TtsPlayer.synthesize(
                    requestId,
                    item.text,
                    OpenSettings.current().ttsVoice,
                )
            }
            if (bytes.isNotEmpty() && TtsPlayer.activeRequestId == requestId) {
                val file = File(
                    TtsPlayer.context().cacheDir,
                    "reader_tts_${requestId}_${item.charOffset}.mp3",
                )
                FileOutputStream(file).use { fileOutput ->
                    fileOutput.write(bytes)
                }
                writer.h(SpeechChunkFile(item, file))
            }
        }
    } finally {
        // Runs after a break, an exception or cancellation too.
        writer.close(null)
    }
}
