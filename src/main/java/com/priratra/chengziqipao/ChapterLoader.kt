package com.priratra.chengziqipao

import android.webkit.WebView

/** The web reader page's loader: its WebView, and a web novel's intro and chapter links (cached by URL). */
class ChapterLoader(@JvmField val webView: WebView) {
    val view: WebView get() = webView

    /** The URL that a page's request names: the "url" of its JSON, or the request itself when it is no JSON object. */
    fun fetchContent(request: String): String = runCatching { org.json.JSONObject(request).optString("url") }.getOrDefault(request).trim()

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
