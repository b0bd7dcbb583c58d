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
 * 再交给 [PlaybackState]（已有播放实例就在其作用域里续播，没有就直接 start）。
 */
class BookPlaybackStarter(
    private val holder: ChapterLoader,
    private val bookInfo: ChapterRequest,
    private val initialIndex: Int,
    private val bookId: String,
) {
    /**
     * Loads the chapter list off the main thread before any playback state changes; an empty list
     * stops here with a toast.
     */
    suspend operator fun invoke(scope: CoroutineScope) {
        val view = holder.view
        val info = bookInfo

        val cover = info.cover
        val title = info.title
        val description = info.description
        val url = info.url

        val chapters = withContext(Dispatchers.IO) { holder.loadChapterList(bookId, info) }
        if (chapters.isEmpty()) {
            Toast.makeText(view.context, "获取目录失败，暂时无法听书", Toast.LENGTH_SHORT).show()
            return
        }

        val episodes = chapters.mapIndexed { offset, chapter ->
            Episode(
                id = chapter.url.hashCode(),
                title = chapter.title,
                sourcePageUrl = chapter.url,
                order = offset,
            )
        }

        // ── 取阅读进度（顺便决定起始 index）──
        val history = ReaderSingletons.lookup(url.hashCode())
        // A saved episodeId matches either an Episode id or the hash of its page URL. No match
        // gives null rather than -1, so the fallback index is used.
        val resumePos = history?.episodeId?.let { targetId ->
            episodes.indexOfFirst { it.id == targetId || it.sourcePageUrl?.hashCode() == targetId }
                .takeIf { it >= 0 }
        }
        // The list is non-empty here, so lastIndex is at least 0. With 10 episodes, initialIndex
        // 12 starts at 9 and -3 starts at 0.
        val currentIndex = (resumePos ?: initialIndex.coerceAtLeast(0)).coerceIn(0, episodes.lastIndex)
        val currentEpisode = episodes[currentIndex]

        // 只有找到了进度对应的章节，才沿用保存的偏移
        val startOffset = resumePos?.let {
            // A positive listenOffset wins. readOffset is used only above 50.
            when {
                history != null && history.listenOffset > 0 -> history.listenOffset
                history != null && history.readOffset > 50 -> history.readOffset
                else -> 0
            }
        } ?: 0

        // ── 拼 ReaderParams ──
        val firstRaw = withContext(Dispatchers.IO) { WelfarePreloadCoroutine.load(currentEpisode) }
        // If the first chapter's text is blank, the book description is read instead.
        val firstText: String = if (firstRaw.isBlank()) description else firstRaw
        val summary = BookSummary(
            id = url.hashCode(),
            title = title,
            author = info.author.takeUnless { it.isBlank() || it == "未知" },
            description = description.takeUnless { it.isBlank() },
            cover = cover.takeUnless { it.isBlank() },
            url = url,
            status = "reading",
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
        val existing = PlaybackState.current
        // With no player instance, the singletons are reset before start. Otherwise play is
        // launched in PlaybackState.scope, and this call returns without waiting for it.
        if (existing == null) {
            ReaderSingletons.reset()
            ReaderSingletons.start(summary, episodes, currentIndex, firstText, startOffset)
            Toast.makeText(view.context, "开始听书", Toast.LENGTH_SHORT).show()
        } else {
            PlaybackState.scope.launch {
                existing.play(params)
            }
        }

        // Runs in both branches. For example, startOffset 1300 gives 1300 / 650 = 2.
        PlaybackState.update(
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
