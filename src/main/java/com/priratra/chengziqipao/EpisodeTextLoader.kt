package com.priratra.chengziqipao

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class EpisodeTextLoader(
    private val callback: ((BookSummary, List<ChapterLink>, Int, String) -> Unit)?,
    private val summary: BookSummary,
    private val chapters: List<ChapterLink>,
    private val chapterIndex: Int,
    private val episode: Episode
) {
    suspend fun load() {
        // Any failure while fetching becomes the retry message, so the callback always gets a
        // string; a cancelled caller stops here instead.
        val text = runCatching {
            // A null sourcePageUrl is passed to the fetcher as an empty string.
            val pageUrl = episode.sourcePageUrl.orEmpty()
            // Touches the holder so it is initialized before loading
            AppContextHolder.context
            withContext(Dispatchers.IO) { ChapterParser.fetchChapterContent(pageUrl) }
        }.getOrElse { if (it is CancellationException) throw it else "加载失败，请重试" }
        // With a null callback the loaded text is dropped.
        callback?.invoke(summary, chapters, chapterIndex, text)
    }
}
