package com.priratra.chengziqipao

import okhttp3.Request
import org.json.JSONObject
import org.jsoup.Jsoup
import java.util.concurrent.ConcurrentHashMap

/** Chapter text from the API: the request, the text out of its JSON reply, and a cache by URL. */
object ChapterTextFetcher {
    private val cache = ConcurrentHashMap<String, String>()

    @JvmStatic
    fun getCached(url: String): String? = cache[url]

    @JvmStatic
    fun putCached(url: String, text: String) {
        cache[url] = text
    }

    /** The reply body, or "" when the request fails. */
    @JvmStatic
    fun fetch(url: String): String = runCatching {
        HttpClients.client.newCall(Request.Builder().url(url).build()).execute().use { if (it.isSuccessful) it.body?.string().orEmpty() else "" }
    }.getOrDefault("")

    /** The "content" of a JSON reply, else the reply itself. */
    @JvmStatic
    fun extract(body: String): String = runCatching { JSONObject(body).getString("content") }.getOrDefault(body).trim()

    @JvmStatic
    fun isValidPlain(text: String?): Boolean = !text.isNullOrBlank() && !text.startsWith("加载失败")

    /** The stricter rule for text parsed out of a page: valid plain text of at least 20 characters. */
    @JvmStatic
    fun isValid(text: String?): Boolean = isValidPlain(text) && text!!.trim().length >= 20

    /** Text with each line trimmed and blank lines dropped. */
    @JvmStatic
    fun clean(text: String): String = text.lines().map { it.trim() }.filter { it.isNotEmpty() }.joinToString("\n")

    /** [url] made absolute against the API's base. */
    @JvmStatic
    fun resolve(url: String): String = if (url.startsWith("http")) url else ApiConfig.baseUrl() + "/" + url.trim().trimStart('/')

    /** Whether [url] is the API's own (a JSON or plain-text reply) rather than a web page. */
    @JvmStatic
    fun isDirect(url: String): Boolean = url.startsWith(ApiConfig.baseUrl() + "/api/")

    /** A web page asked for with [referer] (the book's source), "" when it fails. */
    @JvmStatic
    fun fetchPage(url: String, referer: String?): String = runCatching {
        val request = Request.Builder().url(url).apply { if (!referer.isNullOrBlank()) header("Referer", referer) }.build()
        HttpClients.client.newCall(request).execute().use { if (it.isSuccessful) it.body?.string().orEmpty() else "" }
    }.getOrDefault("")

    /** The chapter text of a fetched page: a JSON reply's content, else the text of the page's content block. */
    @JvmStatic
    fun extractFromPage(page: String, url: String): String =
        if (page.trimStart().startsWith("{")) extract(page)
        else Jsoup.parse(page, url).select("#content, .content, article, #chaptercontent").firstOrNull()?.wholeText()?.let(::clean).orEmpty()

    /** Last resort: the novel-site parser on the chapter's source page, else the book's page. */
    @JvmStatic
    fun fetchFallback(summary: BookSummary, episode: Episode?): String? =
        (episode?.sourcePageUrl ?: summary.sourceUrl)?.let { ChapterParser.fetchChapterContent(it) }?.takeIf { isValidPlain(it) }
}
