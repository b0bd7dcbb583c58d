package com.priratra.chengziqipao

import android.view.View
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.withContext

/**
 * API base URLs and app-wide config values. The welfare config may move the audio and novel APIs
 * ("AudioApi"/"NovelApi" in the welfare_config_cache prefs); otherwise both are the default API.
 */
object ApiConfig {
    private const val DEFAULT_API_BASE_URL = "https://api.example"

    /** Scope for work that outlives a screen (listen requests started from web pages). */
    @JvmField
    val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    /** The shell's playback-request handler while the shell is composed; null otherwise. */
    @JvmField
    var playbackRequestHandler: Function1<Nothing, Any?>? = null

    @JvmStatic
    fun audioBaseUrl(): String = configuredBaseUrl("AudioApi")

    /** Keeps what a web page told of a book (title, cover, author) under its URL, in the "web_book_info" prefs. */
    @JvmStatic
    fun saveBookInfo(url: String, title: String, coverUrl: String, author: String) {
        AppContextHolder.context?.getSharedPreferences("web_book_info", 0)?.edit()?.putString(url,
            org.json.JSONObject().put("title", title).put("coverUrl", coverUrl).put("author", author).toString())?.apply()
    }

    private fun bookInfo(url: String, key: String): String = AppContextHolder.context?.getSharedPreferences("web_book_info", 0)
        ?.getString(url, null)?.let { org.json.JSONObject(it).optString(key) }.orEmpty()

    /** A book title as a page gave it: trimmed, without its 《》. */
    @JvmStatic
    fun cleanTitle(title: String): String = title.trim().removePrefix("《").removeSuffix("》").trim()

    /** The title kept for the book at [url] (saveBookInfo, else its saved meta), "" when none. */
    @JvmStatic
    fun titleFromUrl(url: String): String = cleanTitle(bookInfo(url, "title").ifBlank { bookMeta()?.getString("title_$url", null).orEmpty() })

    /** An author as a page gave it: trimmed, without a leading "作者：". */
    @JvmStatic
    fun cleanAuthor(author: String): String = author.trim().removePrefix("作者").trimStart(':', '：').trim()

    /** The author kept for the book at [url] by saveBookInfo, "" when none. */
    @JvmStatic
    fun authorFromUrl(url: String): String = cleanAuthor(bookInfo(url, "author"))

    @JvmStatic
    fun novelBaseUrl(): String = configuredBaseUrl("NovelApi")

    @JvmStatic
    fun baseUrl(): String = novelBaseUrl()

    @JvmStatic
    fun catalogBaseUrl(): String = novelBaseUrl()

    @JvmStatic
    fun sourceBaseUrl(): String = audioBaseUrl()

    /** Bottom-tab flags ('1' shown, one per tab) and the start tab, as the welfare config left them. */
    @JvmStatic
    fun welfareGateConfig(): WelfareGateConfig {
        val context = AppContextHolder.context
        val tabs = context?.getSharedPreferences("welfare_webview_config", 0)?.getString("cached_tab_visibility", null)
        val mainTab = context?.getSharedPreferences("welfare_config_cache", 0)?.getInt("maintab", 0) ?: 0
        return WelfareGateConfig(tabs?.takeIf { it.isNotBlank() } ?: "111111", mainTab)
    }

    /** The reader's tap in the middle: shows the top bar and the menu panel when hidden, else hides both. */
    @JvmStatic
    fun setToolbarVisible(topBar: MutableState<*>, menuPanel: MutableState<*>) {
        val show = (topBar.value as? View)?.visibility != View.VISIBLE
        listOf(topBar.value, menuPanel.value).forEach { (it as? View)?.visibility = if (show) View.VISIBLE else View.GONE }
    }

    /** An episode's text to read aloud: its own content, else the chapter API, else its source page; "" if none. */
    suspend fun fetchEpisodeContent(book: BookSummary, episode: Episode): String = withContext(Dispatchers.IO) {
        HashMap<Int, String>().also { preloadEpisode(book, episode, it) }[episode.id].orEmpty()
    }

    private fun bookMeta() = AppContextHolder.context?.getSharedPreferences("book_meta", 0)

    /** A web novel's saved intro, "" when none. */
    @JvmStatic
    fun getBookIntro(bookUrl: String): String = bookMeta()?.getString("intro_$bookUrl", null).orEmpty()

    /** Saves the non-blank ones of a web novel's title, cover URL and intro. */
    @JvmStatic
    fun saveBookMeta(bookUrl: String, title: String, coverUrl: String, intro: String) {
        val editor = bookMeta()?.edit() ?: return
        mapOf("title_" to title, "cover_" to coverUrl, "intro_" to intro).forEach { (key, value) ->
            if (value.isNotBlank()) editor.putString(key + bookUrl, value)
        }
        editor.apply()
    }

    @JvmStatic
    fun getBookCover(bookUrl: String): String = bookMeta()?.getString("cover_$bookUrl", null).orEmpty()

    private fun configuredBaseUrl(key: String): String =
        AppContextHolder.context?.getSharedPreferences("welfare_config_cache", 0)?.getString(key, null)
            ?.trim()?.trimEnd('/')?.takeIf { it.isNotBlank() } ?: DEFAULT_API_BASE_URL
}

/** A failed audio API call: the HTTP status and the server's x-diagnostic-id header, if any. */
class AudioApiException(val status: Int, val diagnosticId: String?) :
    Exception("Audio API request failed: status=$status diagnosticId=$diagnosticId")
