package com.priratra.chengziqipao

import android.webkit.WebView

/** The web reader page's loader: its WebView, and a web novel's intro and chapter links (cached by URL). */
class ChapterLoader(@JvmField val webView: WebView) {
    val view: WebView get() = webView

    @Suppress("UNCHECKED_CAST")
    suspend fun loadChapters(bookUrl: String): Pair<String, List<ChapterLink>> =
        FetchCoroutine(6, this, bookUrl).execute() as Pair<String, List<ChapterLink>>
}

/** What listening to a book starts from: the book, its chapters, the chapter index, its text and the start offset. */
data class ReaderParams(
    val book: BookSummary,
    val episodes: List<Episode>,
    val startIndex: Int,
    val rawText: String,
    val startOffset: Int,
)
