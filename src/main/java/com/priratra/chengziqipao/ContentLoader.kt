/*
 * Serves three roles chosen by constructor and recorded in kind: kind 0 builds a Playlist from
 * Episode entries and loads their text through ApiConfig, kind 1 does the same for ChapterLink
 * entries fetched by URL through ChapterParser, and kind 2 is a rewarded-video listener. The four
 * untyped fields mean different things per kind, and methods cast them to what their kind expects,
 * so calling a method meant for another kind can throw ClassCastException. Playlist entry ids are
 * read back by loadContent to find the text, which is cached in the shared map and split into
 * paragraphs.
 */
package com.priratra.chengziqipao

import app.ads2.RewardVideoListener
import android.app.Activity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import playlist.PlaylistChapter
import playlist.Playlist
import playlist.PlaylistItem
import kotlin.jvm.internal.Ref

class ContentLoader : RewardVideoListener {
    /**
     * Any value other than 0 takes the chapter-link branch in buildPlaylist and loadContent.
     */
    private val kind: Int
    val context: Any
    /**
     * Episodes (kind 0), chapter links (kind 1), or the callback for a close without reward, also
     * handed to AdFailureToastRunnable (kind 2).
     */
    val items: Any
    /**
     * Text cache keyed by episode id (kind 0) or chapter URL (kind 1), or the reward flag set by
     * onAdRewarded (kind 2).
     */
    val cache: Any
    /**
     * BookSummary read by LoadEpisodeCoroutine (kind 0), book title (kind 1), or the callback run
     * after a rewarded close (kind 2).
     */
    val extra: Any

    constructor(downloadPath: String, listener: List<*>, chapterActivity: Map<*, *>, bookSummary: BookSummary) {
        this.kind = 0
        this.context = downloadPath
        this.items = listener
        this.cache = chapterActivity
        this.extra = bookSummary
    }

    constructor(downloadPath: String, bookTitle: String, chapters: List<*>, chapterContents: Map<*, *>) {
        this.kind = 1
        this.context = downloadPath
        this.extra = bookTitle
        this.items = chapters
        this.cache = chapterContents
    }

    constructor(
        context: Activity,
        items: () -> Unit,
        cache: Ref.BooleanRef,
        initialIndex: () -> Unit
    ) {
        this.kind = 2
        this.context = context
        this.items = items
        this.cache = cache
        this.extra = initialIndex
    }

    fun buildPlaylist(): Playlist {
        if (kind == 0) {
            val playlist = Playlist(context as String)
            for (episode in items as List<Episode>) {
                val item = PlaylistChapter(episode.title)
                // The numeric id is stored as text, e.g. 42 becomes "42", and loadContent parses
                // it back with toIntOrNull.
                item.id = episode.id.toString()
                playlist.entries.add(item)
            }
            return playlist
        }
        var extra: String = extra as String
        val playlist = Playlist(context as String)
        playlist.key = extra.hashCode()
        for (chapter in items as List<ChapterLink>) {
            val item: PlaylistItem = PlaylistChapter(chapter.title)
            item.id = chapter.url
            playlist.entries.add(item)
        }

        return playlist
    }

    override fun onAdPlayFailed(adUnitId: String, errorCode: String, errorMessage: String) {
        val activity = context as Activity
        activity.runOnUiThread(
            AdFailureToastRunnable(activity, items as () -> Unit, 1)
        )
    }

    fun loadContent(item: PlaylistChapter): PlaylistChapter {
        val cache = cache as MutableMap<Any, String>
        if (kind == 0) {
            val lines = item.lines
            val id = item.id ?: return item
            // A missing or non-numeric id, or an id not in the list, returns the item with its
            // lines left as they were.
            val episodeId = id.toIntOrNull() ?: return item
            val episode = (items as List<Episode>).find { it.id == episodeId } ?: return item
            var text = cache[episodeId]
            if (text == null) {
                // runBlocking holds the calling thread until the IO fetch returns; a blank result
                // gets one retry after a 2-second pause.
                text = runBlocking(Dispatchers.IO) { LoadEpisodeCoroutine(0, this@ContentLoader, episode).run() } as String
                if (text.isBlank()) {
                    try { Thread.sleep(2000) } catch (e: Exception) { }
                    text = runBlocking(Dispatchers.IO) { LoadEpisodeCoroutine(1, this@ContentLoader, episode).run() } as String
                }
                // Only loaded text is cached: after the fallback text a later call fetches again.
                if (text.isBlank()) {
                    text = "本章内容加载失败，请稍后重试"
                } else cache[episodeId] = text
            }
            lines.clear()
            for (line in ParagraphSplitter.split(text)) {
                lines.add(line)
            }
            return item
        }
        val lines = item.lines
        val url = item.id
        if (url != null) {
            var text = cache[url]
            // Unlike kind 0, a blank cached entry is refetched too, and the retry waits 800 ms
            // instead of 2 s.
            if (text == null || text.isBlank()) {
                text = ChapterParser.fetchChapterContent(url)
                if (text.isBlank()) {
                    try { Thread.sleep(800) } catch (e: Exception) {}
                    text = ChapterParser.fetchChapterContent(url)
                }
                if (text.isBlank()) {
                    text = "本章内容为空，可能是网络波动或遭遇防爬虫盾阻拦，请尝试重新加载或更换书源。"
                } else cache[url] = text
            }
            lines.clear()
            for (line2 in ParagraphSplitter.split(text)) {
                lines.add(line2)
            }
        }
        return item
    }

    /**
     * Set before the close so onAdClosed picks the reward callback.
     */
    override fun onAdRewarded(adUnitId: String) { (cache as Ref.BooleanRef).element = true }
    override fun onAdPlayStart(adUnitId: String) {}
    override fun onAdPlayEnd(adUnitId: String) {}

    override fun onAdLoaded() {}

    override fun onAdClosed(adUnitId: String) {
        val activity = context as Activity
        val shown = cache as Ref.BooleanRef
        val transitionState = extra as () -> Unit
        val priority = items as () -> Unit
        // Rewarded: the reward's callback; else the one that lets the user go on
        activity.runOnUiThread { if (shown.element) transitionState() else priority() }
    }

    /**
     * Load and play failures post the same runnable; only its last argument differs, 0 here and 1
     * in onAdPlayFailed.
     */
    override fun onAdLoadFailed(adUnitId: String, errorCode: String) {
        val activity = context as Activity
        activity.runOnUiThread(
            AdFailureToastRunnable(activity, items as () -> Unit, 0)
        )
    }
}
