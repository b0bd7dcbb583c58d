package com.priratra.chengziqipao

import okhttp3.Request
import org.json.JSONObject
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
}
