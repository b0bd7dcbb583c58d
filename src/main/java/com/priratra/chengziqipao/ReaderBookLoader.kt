/*
 * Loads a book for the reader. It fetches the book's detail off the main thread, stores the
 * chapters in the shared episode list, preloads the text of the first chapters, wires up the
 * drawer's chapter list and opens the pager at the saved or requested chapter. All results go into
 * the Compose states passed in, and any exception ends in loadError with isLoading cleared, so the
 * screen leaves its loading state on every path.
 */
package com.priratra.chengziqipao

import android.util.Log
import android.widget.LinearLayout
import android.widget.ListView
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.drawerlayout.widget.DrawerLayout
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import reader.PagerView

internal class ReaderBookLoader(
    private val episodeList: MutableList<Episode>,
    private val episodeTitles: SnapshotStateMap<Int, String>,
    private val bookId: Int,
    private val initialEpisodeId: Int?,
    private val repository: BookRepository,
    private val bookState: MutableState<BookDetail?>,
    private val loadError: MutableState<String?>,
    private val isLoading: MutableState<Boolean>,
    private val textReaderView: MutableState<PagerView?>,
    private val chapterAdapter: MutableState<TextListAdapter?>,
    private val drawerLayout: State<DrawerLayout?>,
    private val bookTitle: MutableState<String?>,
    private val pageEffect: MutableState<Int>,
    private val theme: MutableState<Int>,
    private val fontSize: MutableState<Float>,
    private val lineSpacing: MutableState<Float>,
    private val pageLoaded: MutableState<Boolean>
) {
    suspend fun load() {
        try {
            val detail = withContext(Dispatchers.IO) {
                repository.getBookDetail(bookId)
            }
            bookState.value = detail

            val episodes = detail.chapters.toChapterList()
            episodeList.clear()
            episodeList.addAll(episodes)

            // A book with no chapters stops here with an error, leaving the adapter and the pager
            // untouched.
            if (episodes.isEmpty()) {
                loadError.value = "没有可用章节"
                isLoading.value = false
                return
            }

            val summary = detail.toSummary()
            // Preload the first two chapters whose text is missing or blank
            val chapterCount = minOf(2, episodes.size)
            // At most two chapters are preloaded, one after another on the IO dispatcher; a
            // chapter whose stored text exists and is not blank is skipped.
            for (i in 0 until chapterCount) {
                val ep = episodes[i]
                val existing = episodeTitles[ep.id]
                if (existing.isNullOrBlank()) {
                    withContext(Dispatchers.IO) {
                        preloadEpisode(summary, ep, episodeTitles)
                    }
                }
            }

            chapterAdapter.value = TextListAdapter(episodes.map { ChapterLink(it.title, it.id.toString()) })
            // The chapter list is the second child of the drawer's second child
            drawerLayout.value?.let { drawer ->
                (drawer.getChildAt(1) as? LinearLayout)
                    ?.let { (it.getChildAt(1) as? ListView)?.apply {
                        // If the drawer or either child is missing or of another type, the list
                        // gets no adapter or click listener.
                        setAdapter(chapterAdapter.value)
                        setOnItemClickListener(
                            ChapterClickListener(drawer, episodes, textReaderView, chapterAdapter)
                        )
                    } }
            }

            // A saved position takes precedence over initialEpisodeId. The pager takes a 1-based
            // chapter number: an episode id found at index 3 gives startIndex 4, and an unknown id
            // or no id at all opens chapter 1.
            val saved = ReaderProgressStore.loadProgress(bookId)
            val targetEpisodeId = saved?.episodeId ?: initialEpisodeId
            val startIndex = targetEpisodeId?.let { id ->
                val idx = episodes.indexOfFirst { it.id == id }
                if (idx >= 0) idx + 1 else 1
            } ?: 1
            textReaderView.value?.let { view ->
                PlaybackState.bindViews(pageEffect, theme, fontSize, lineSpacing, view)
                view.openBook(ReaderBookSource(detail.title, episodes, episodeTitles, summary), startIndex, 0)
            }
            // The adapter's selection is 0-based, so startIndex 4 highlights row 3.
            chapterAdapter.value?.let { adapter ->
                adapter.selectedIndex = startIndex - 1
                adapter.notifyDataSetChanged()
            }

            pageLoaded.value = false
            bookTitle.value = detail.title
            isLoading.value = false
        } catch (e: Exception) {
            // Failures from any step land here, after whatever state was already set, so bookState
            // may hold the detail while loadError reports the failure.
            Log.e("ReaderScreen", "load book error", e)
            loadError.value = "加载失败: ${e.message}"
            isLoading.value = false
        }
    }
}
