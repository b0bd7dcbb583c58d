package com.priratra.chengziqipao

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PlayBookStarter(
    private val context: Context,
    private val summary: BookSummary,
    private val chapters: List<Episode>,
    private val chapterIndex: Int,
    private val contentMap: Map<String, String>,
    private val contentSource: ChapterLink,
    private val fallbackText: String,
    private val speedState: MutableState<Int>
) {
    suspend fun start() {
        Toast.makeText(context, "正在准备听书...", Toast.LENGTH_SHORT).show()
        // The chapter's text from the map, else from its page.
        val content = withContext(Dispatchers.IO) {
            contentMap[contentSource.url] ?: ChapterParser.fetchChapterContent(contentSource.url)
        }
        // A blank or whitespace-only load is replaced by fallbackText.
        val text = content.ifBlank { fallbackText }
        val controller = ApiConfig.playbackRequestHandler
        // speedState.value is floored at 0 and scaled by 650, then kept between 0 and the text
        // length (also floored at 0). For example, a value of 3 gives 1950.
        val startPosition = (speedState.value.coerceAtLeast(0) * 650).coerceIn(0, text.length.coerceAtLeast(0))
        val request = ReaderParams(summary, chapters, chapterIndex, text, startPosition)
        if (controller == null) {
            // No playback controller available: play directly
            speakChapters(summary, chapters, chapterIndex, text, startPosition)
            Toast.makeText(context, "开始听书", Toast.LENGTH_SHORT).show()
        } else {
            // The request is launched on ApiConfig.scope and not awaited, so start() returns
            // first. This path shows no "started" toast.
            @Suppress("UNCHECKED_CAST")
            ApiConfig.scope.launch { (controller as (ReaderParams) -> Any?)(request) }
        }
    }
}

/**
 * Reads [episodes] of [summary] aloud through [TtsPlayer] (their texts loaded by [ContentLoader]), from
 * [index], whose [text] is spoken from char [offset]; the player goes on to the next episode.
 */
fun speakChapters(summary: BookSummary, episodes: List<Episode>, index: Int, text: String, offset: Int) {
    TtsPlayer.stop()
    val texts = HashMap<Any, String>()
    episodes.getOrNull(index)?.let { texts[it.id] = text }
    val loader = ContentLoader(summary.title, episodes, texts, summary)
    TtsPlayer.start(loader.buildPlaylist(), loader::loadContent, index)
    TtsPlaylist.update { it.copy(title = episodes.getOrNull(index)?.title.orEmpty()) }
    TtsPlayer.play(offset, text)
}
