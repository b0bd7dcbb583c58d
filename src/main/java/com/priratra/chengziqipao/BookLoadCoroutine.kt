/*
 * Loads a book's chapter list and opens the reader at the saved position, publishing progress and
 * errors through the Compose states it is given. The chapter fetch runs on the IO dispatcher, then
 * refills the shared items list. Next it prefetches up to two uncached chapters into params and
 * installs a TextListAdapter plus click listener on the drawer's list view. Finally it restores
 * saved progress, records the reading entry and calls openBook. An empty list or any exception
 * sets messageState and clears loadingState.
 */
package com.priratra.chengziqipao

import android.content.Context
import android.util.Log
import android.widget.LinearLayout
import android.widget.ListView
import androidx.compose.runtime.MutableState
import androidx.drawerlayout.widget.DrawerLayout
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import reader.PagerView

internal class BookLoadCoroutine(
    private val items: MutableList<ChapterLink>,
    private val params: MutableMap<String, String>,
    private val context: Context,
    private val bookUrl: String,
    private val messageState: MutableState<String>,
    private val loadingState: MutableState<Boolean>,
    private val readerState: MutableState<PagerView?>,
    private val adapterState: MutableState<TextListAdapter?>,
    private val drawerState: MutableState<DrawerLayout?>,
    private val pageState: MutableState<Int>,
    private val indexState: MutableState<Int>,
    private val selectionState: MutableState<Int>,
    private val titleState: MutableState<String>,
    private val coverState: MutableState<String>,
    private val descriptionState: MutableState<String>,
    private val sourceState: MutableState<String>,
    private val title: String,
    private val author: String,
    private val category: String
) {
    suspend fun invokeSuspend() {
        try {
            // The fetch runs off the main thread, and its untyped result is cast to the chapter
            // list.
            val chapters = withContext(Dispatchers.IO) {
                @Suppress("UNCHECKED_CAST")
                FetchCoroutine(3, context, bookUrl).execute() as List<ChapterLink>
            }
            // items is shared with the adapter and click listener built below, so it is refilled
            // in place rather than replaced.
            items.clear()
            items.addAll(chapters)
            // With no chapters, only the message and loading flag change; no adapter is installed
            // and the reader is not opened.
            if (chapters.isEmpty()) {
                messageState.value = "获取目录失败，请更换小说源"
                loadingState.value = false
                return
            }
            // Preload the first chapters whose content is not cached yet
            val prefetchCount = minOf(2, chapters.size)
            repeat(prefetchCount) { i ->
                val url = chapters[i].url
                // A chapter is fetched only when params holds no non-blank value under its url.
                if (params[url].isNullOrBlank()) {
                    withContext(Dispatchers.IO) {
                        FetchCoroutine(2, url, params).execute()
                    }
                }
            }
            adapterState.value = TextListAdapter(items)
            drawerState.value?.let { drawer ->
                val listView = (drawer.getChildAt(1) as? LinearLayout)?.getChildAt(1) as? ListView
                listView?.adapter = adapterState.value
                listView?.onItemClickListener = ChapterClickListener(drawer, items, readerState, adapterState)
            }
            readerState.value?.let { reader ->
                PlaybackState.bindReaderStates(titleState, coverState, descriptionState, sourceState, reader)
                // Progress is keyed by the hash of the book url.
                val progress = ReaderProgressStore.loadProgress(bookUrl.hashCode())
                // Saved progress stores the chapter as the hash of its url; chapter index is 1-based
                val chapterIndex = progress?.episodeId?.let { hash ->
                    val index = chapters.indexOfFirst { it.url.hashCode() == hash }
                    // For example, a saved hash matching chapters[4] gives chapterIndex 5, while
                    // an unmatched hash falls back to 1.
                    if (index >= 0) {
                        (index + 1)
                    } else {
                        1
                    }
                } ?: 1
                // The page is used only when the saved chapter is still in the list. Negative values
                // clamp to 0.
                val page = progress?.takeIf { chapters.getOrNull(chapterIndex - 1)?.url?.hashCode() == it.episodeId }?.let { maxOf(it.pageIndex ?: 0, 0) } ?: 0
                pageState.value = page
                // The reading record is saved only when chapterIndex points inside the list.
                chapters.getOrNull(chapterIndex - 1)?.let { entry ->
                    PlaybackState.saveReadingRecord(bookUrl, title, author, page, category, entry.title, entry.url)
                }
                reader.openBook(
                    EpisodeOpenAction(title, bookUrl, chapters, params),
                    chapterIndex,
                    page)
            }
            loadingState.value = false
        } catch (e: Exception) {
            Log.e("WelfareReader", "load book error", e)
            val message = "加载失败: ${e.message}"
            messageState.value = message
            loadingState.value = false
        }
    }
}
