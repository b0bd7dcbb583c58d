package com.priratra.chengziqipao

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PlayBookStarter(
    private val context: Context,
    private val summary: BookSummary,
    private val chapters: ArrayList<ChapterLink>,
    private val chapterIndex: Int,
    private val contentMap: Map<String, String>,
    private val contentSource: BookItem,
    private val fallbackText: String,
    private val speedState: MutableState<Int>
) {
    suspend fun start() {
        Toast.makeText(context, "正在准备听书...", Toast.LENGTH_SHORT).show()
        @Suppress("UNCHECKED_CAST")
        val content = withContext(
            Dispatchers.IO,
            BackgroundTask(contentMap, contentSource, null, 4) as suspend CoroutineScope.() -> String
        )
        // A blank or whitespace-only load is replaced by fallbackText.
        val text = content.ifBlank { fallbackText }
        val controller = ApiConfig.controller
        // speedState.value is floored at 0 and scaled by 650, then passed to a4.x.r with 0 and the
        // text length (also floored at 0). For example, a value of 3 gives 1950.
        val startPosition = a4.x.r(speedState.value.coerceAtLeast(0) * 650, 0, text.length.coerceAtLeast(0))
        val request = PlaybackRequest(summary, chapters, chapterIndex, text, startPosition)
        if (controller == null) {
            // No playback controller available: play directly
            ChapterContentLoader.stopPlayback()
            ChapterContentLoader.startPlayback(summary, chapters, chapterIndex, text, startPosition)
            Toast.makeText(context, "开始听书", Toast.LENGTH_SHORT).show()
        } else {
            // The request is launched on ApiConfig.scope and not awaited, so start() returns
            // first. This path shows no "started" toast.
            @Suppress("UNCHECKED_CAST")
            ApiConfig.scope.launch(
                block = BackgroundTask(controller, request, null, 5) as suspend CoroutineScope.() -> Unit
            )
        }
    }
}
