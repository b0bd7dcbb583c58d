/*
 * Starts listening to a book. Chapters and the description are loaded on the IO dispatcher and
 * turned into episodes. Progress saved under the book URL's hash picks the start chapter and
 * character offset. The first chapter's text, or the description when that text is blank, goes
 * into ReaderParams. After playback is started or handed off, a reading record is saved, unless
 * the chapter list is empty, which ends early with a toast.
 */
package com.priratra.chengziqipao

import app.ads.WelfarePreloadCoroutine
import android.widget.Toast
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 启动听书。
 *
 * 先加载目录、算起始 index 和进度、拼好 ReaderParams；
 * 再交给 [ApiConfig.playbackRequestHandler]（已有播放实例就在其作用域里续播，没有就直接 start）。
 */
class BookPlaybackStarter(
    private val holder: ChapterLoader,
    private val bookInfo: ChapterRequest,
    private val initialIndex: Int,
    private val bookId: String,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        val view = holder.view
        val info = bookInfo

        val cover = info.coverUrl
        val title = info.title
        val url = info.url

        // The chapter list comes with the book's intro, which serves as its description.
        val (description, chapters) = withContext(Dispatchers.IO) { holder.loadChapters(url) }
        if (chapters.isEmpty()) {
            Toast.makeText(view.context, "获取目录失败，暂时无法听书", Toast.LENGTH_SHORT).show()
            return
        }

        // Episode ids are chapter URL hashes, the same form saved progress uses, and sortOrder is
        // the list position.
        val episodes = chapters.mapIndexed { offset, chapter ->
            Episode(
                id = chapter.url.hashCode(),
                title = chapter.title,
                sourcePageUrl = chapter.url,
                sortOrder = offset,
            )
        }

        // ── 取阅读进度（顺便决定起始 index）──
        val history = ReaderProgressStore.loadProgress(url.hashCode())
        // A match on either the id or the source URL's hash counts; no match, or no history,
        // leaves resumePos null.
        val resumePos = history?.episodeId?.let { targetId ->
            episodes.indexOfFirst { it.id == targetId || it.sourcePageUrl?.hashCode() == targetId }
                .takeIf { it >= 0 }
        }
        // Saved progress beats initialIndex. Without it, initialIndex -3 becomes 0, and 99 with 20
        // episodes is clamped to 19.
        val currentIndex = (resumePos ?: initialIndex.coerceAtLeast(0)).coerceIn(0, episodes.lastIndex)
        val currentEpisode = episodes[currentIndex]

        // 只有找到了进度对应的章节，才沿用保存的偏移
        val startOffset = resumePos?.let {
            // A positive listen position (the saved page, 650 chars each) wins. The read offset is
            // used only above 50.
            when {
                // For example, pageIndex 3 gives offset 1950, while pageIndex 0 with offset 40
                // gives 0.
                history != null && (history.pageIndex ?: 0) > 0 -> (history.pageIndex ?: 0) * 650
                history != null && (history.offset ?: 0) > 50 -> history.offset ?: 0
                else -> 0
            }
        } ?: 0

        // ── 拼 ReaderParams ──
        val firstRaw = withContext(Dispatchers.IO) { WelfarePreloadCoroutine.load(currentEpisode) }
        // A blank first chapter falls back to the book description, so speech always has text to
        // start from.
        val firstText: String = if (firstRaw.isBlank()) description else firstRaw
        val summary = BookSummary(
            id = url.hashCode(),
            title = title,
            author = info.author.takeUnless { it.isBlank() || it == "未知" },
            description = description.takeUnless { it.isBlank() },
            coverUrl = cover.takeUnless { it.isBlank() },
            sourceUrl = url,
            type = "reading",
            source = "welfare",
        )
        val params = ReaderParams(
            book = summary,
            episodes = episodes,
            startIndex = currentIndex,
            rawText = firstText,
            startOffset = startOffset,
        )

        // ── 开始播放 / 续播 ──
        val existing = ApiConfig.playbackRequestHandler
        // With no player instance, listening starts here. Otherwise play is launched in
        // ApiConfig.scope, and this call returns without waiting for it.
        if (existing == null) {
            // Gets the same values that params holds, unwrapped.
            speakChapters(summary, episodes, currentIndex, firstText, startOffset)
            Toast.makeText(view.context, "开始听书", Toast.LENGTH_SHORT).show()
        } else {
            // The handler is stored untyped and cast here to take ReaderParams; params is used
            // only on this branch.
            @Suppress("UNCHECKED_CAST")
            ApiConfig.scope.launch { (existing as (ReaderParams) -> Any?)(params) }
        }

        // The page saved is startOffset / 650, so a resumed offset of 1950 is saved as page 3, and
        // a read offset of 700 as page 1.
        PlaybackState.saveReadingRecord(
            url,
            title,
            cover,
            (startOffset / 650).coerceAtLeast(0),
            description,
            currentEpisode.title,
            currentEpisode.sourcePageUrl,
        )
    }
}
