/*
 * Runs one of several suspendable jobs chosen by an integer task id, and each job casts its two
 * untyped arguments to the types it expects. The jobs save the current page and tab to shared
 * preferences, scrape an audio stream URL from a chapter page, fill or read an in-memory chapter
 * content cache, load a chapter list from the store or the network, invoke a callback, load a
 * book's intro and chapters behind a JSON cache in preferences, and run a blocking lambda so that
 * it can be interrupted. If the id and the arguments do not match, the cast fails with
 * ClassCastException.
 */
package com.priratra.chengziqipao

import android.content.Context
import android.util.Log
import androidx.compose.runtime.MutableState
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.util.regex.Pattern
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.runInterruptible
import org.jsoup.Jsoup
import storage.ChapterStore

/**
 * The meaning of firstArg and secondArg depends on taskId, so callers must pass exactly the types
 * that the chosen branch casts to.
 */
class FetchCoroutine(private val taskId: Int, private val firstArg: Any?, private val secondArg: Any?) {
    suspend fun execute(): Any? {
        when (taskId) {
            0 -> {
                // For task 0 the page state comes from a MutableState, and secondArg is read only
                // when that state is MainTabsPage.
                val category = (firstArg as MutableState<*>).value as ReaderPageState
                val mappedPageCode = when {
                    category == WelfarePage -> "welfare"
                    category == HomePage -> "home"
                    category == ProfilePage -> "profile"
                    category == MainTabsPage -> {
                        val tab = (secondArg as MutableState<*>).value as TabType
                        // This maps by ordinal, so reordering the TabType entries changes the
                        // stored code, and ordinals 0 and 2 both give "home".
                        when (tab.ordinal) {
                            0 -> "home"
                            1 -> "bookstore"
                            2 -> "home"
                            3 -> "category"
                            4 -> "welfare"
                            5 -> "profile"
                            else -> throw NoWhenBranchMatchedException()
                        }
                    }
                    else -> "home"
                }
                // Without an app context nothing is saved, and the task still returns Unit.
                val context = AppContextHolder.context
                if (context != null) {
                    // This table is separate from the ordinal mapping above, so tab ordinal 1
                    // gives "bookstore", which has no entry here and falls to 4, the same index as
                    // "home".
                    val tabIndex = when (mappedPageCode) {
                        "category" -> 0
                        "drama" -> 1
                        "video" -> 2
                        "welfare" -> 3
                        "home" -> 4
                        "profile" -> 5
                        "read" -> 6
                        else -> 4
                    }
                    // Mode 0 equals MODE_PRIVATE, and apply commits the write asynchronously.
                    context.getSharedPreferences("app_state", 0)
                        .edit()
                        .putInt("last_bottom_tab", tabIndex)
                        .putString("current_page_code", mappedPageCode)
                        .apply()
                }
                return Unit
            }
            1 -> {
                // Task 1 resolves a playable audio URL from a chapter page, using the book page as
                // the referer.
                val chapterUrl = firstArg as String
                val bookUrl = secondArg as String
                if (chapterUrl.isBlank()) {
                    throw IllegalArgumentException("chapterUrl is empty")
                }
                try {
                    val audioHeaders = LinkedHashMap<String, String>()
                    var refererBookPageUrl = bookUrl
                    if (refererBookPageUrl.isBlank()) {
                        // Fall back to the scheme and host of the chapter page
                        val domainMatcher = Regex("^(https?://[^/]+)").find(chapterUrl)
                        refererBookPageUrl = domainMatcher?.value ?: chapterUrl
                    }
                    // A warm-up request to the referer page collects cookies for the chapter
                    // request, and its failures are ignored so the chapter fetch still runs
                    // without cookies.
                    if (!refererBookPageUrl.isBlank() && refererBookPageUrl != chapterUrl) {
                        try {
                            val warmupResp = Jsoup.connect(refererBookPageUrl)
                                .userAgent(BROWSER_USER_AGENT)
                                .header("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8")
                                .header("Accept-Language", "zh-CN,zh;q=0.9")
                                .timeout(8000)
                                .ignoreContentType(true)
                                .execute()
                            audioHeaders.putAll(warmupResp.cookies())
                        } catch (e: Throwable) {
                        }
                    }
                    val resp = Jsoup.connect(chapterUrl)
                        .userAgent(BROWSER_USER_AGENT)
                        .header("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8")
                        .header("Accept-Language", "zh-CN,zh;q=0.9")
                        .header("Referer", refererBookPageUrl)
                        .cookies(audioHeaders)
                        .timeout(8000)
                        .followRedirects(true)
                        .ignoreContentType(true)
                        .execute()
                    val html = resp.body()
                    // The patterns run from most specific to most general, and the first one whose
                    // capture group 1 matches decides the URL.
                    val regexList = listOf(
                        Regex("url\\s*:\\s*['\"]([^'\"]+\\.(?:m4a|mp3|aac|m3u8)[^'\"]*)['\"]"),
                        Regex("[\"']url[\"']\\s*:\\s*['\"]([^'\"]+\\.(?:m4a|mp3|aac|m3u8)[^'\"]*)['\"]"),
                        Regex("(https?://[^'\"\\s<>]+?\\.(?:m4a|mp3|aac|m3u8)[^'\"\\s<>]*)")
                    )
                    var url: String? = null
                    loop@ for (p in regexList) {
                        val mt = p.find(html)
                        url = mt?.groupValues?.getOrNull(1)
                        if (url != null) break@loop
                    }
                    // Unescapes the JSON-style "\/" so that a URL taken from inline script is
                    // usable.
                    url = url?.replace("\\/", "/")
                    if (url.isNullOrBlank()) throw IllegalStateException("audio url not found")
                    // The MIME type comes from the URL ending, so "a.m4a?t=1" does not end in
                    // ".m4a" and falls through to MP3.
                    val mime = when {
                        url.endsWith(".m3u8", ignoreCase = true) -> MIME_HLS
                        url.endsWith(".m4a", ignoreCase = true) -> MIME_M4A
                        url.endsWith(".aac", ignoreCase = true) -> MIME_AAC
                        else -> MIME_MP3
                    }
                    // Playback headers reuse the browser user agent and give the chapter page as
                    // the referer.
                    return ResolvedMedia(url, mime, mapOf("User-Agent" to BROWSER_USER_AGENT, "Referer" to chapterUrl))
                } catch (e: Exception) {
                    // Logs the error and rethrows it, including the IllegalStateException raised
                    // when no pattern matched.
                    Log.e(LOG_TAG, "getAudioMedia error", e)
                    throw e
                }
            }
            2 -> {
                // Task 2 prefetches into the caller's mutable map and stores only content that is
                // not blank and lacks the failure prefix text.
                val url = firstArg as String
                val cache = secondArg as MutableMap<String, String>
                val content = ChapterParser.fetchChapterContent(url)
                if (!content.isBlank() && !content.startsWith("加载失败")) {
                    cache.put(url, content)
                }
                return Unit
            }
            3 -> {
                val context = firstArg as Context
                val bookUrl = secondArg as String
                // Task 3 prefers the stored list and fetches only when the store is empty; an
                // empty fetch is not saved, so the next call tries the network again.
                val cached = ChapterStore.loadChapters(context, bookUrl)
                if (cached.isNotEmpty()) return cached
                val fetched = ChapterParser.getChapterList(bookUrl)
                if (fetched.isNotEmpty()) {
                    ChapterStore.saveChapters(context, fetched, bookUrl)
                }
                return fetched
            }
            4 -> {
                val cache = firstArg as Map<String, String>
                val chapter = secondArg as ChapterLink
                // Task 4 treats a blank cached entry the same as a missing one and fetches the
                // content directly without writing it to the cache.
                val content = cache[chapter.url]
                return when {
                    content != null && !content.isBlank() -> content
                    else -> ChapterParser.fetchChapterContent(chapter.url)
                }
            }
            5 -> {
                // Task 5 only invokes the callback with the params on the current coroutine.
                val onResultCallback = firstArg as (ReaderParams) -> Unit
                val params = secondArg as ReaderParams
                onResultCallback(params)
                return Unit
            }
            6 -> {
                val loader = firstArg as ChapterLoader
                val bookUrl = secondArg as String
                val ctx = loader.view.context
                // Chapters are cached as JSON under "chapters_" plus the book URL in a separate
                // preferences file.
                val cachedJson = ctx.getSharedPreferences("app_chapter_cache", Context.MODE_PRIVATE).getString("chapters_$bookUrl", null)
                var cachedChapters: List<ChapterLink> = emptyList()
                if (cachedJson != null) {
                    try {
                        val type = object : TypeToken<List<ChapterLink>>() {}.type
                        // Malformed JSON falls back to an empty list, which forces the network
                        // path.
                        cachedChapters = Gson().fromJson(cachedJson, type)
                    } catch (e: Exception) {
                        cachedChapters = emptyList()
                    }
                }
                val apiBookContent = ApiConfig.getBookIntro(bookUrl)
                // The early return needs both cached chapters and a non-blank intro; if either one
                // is missing, both are refetched.
                if (cachedChapters.isNotEmpty() && !apiBookContent.isBlank()) {
                    return Pair(apiBookContent, cachedChapters)
                }
                // A blank book URL skips the network and yields an empty intro and an empty list.
                val result: Pair<String, List<ChapterLink>> = if (bookUrl.isBlank()) {
                    Pair("", emptyList())
                } else {
                    try {
                        var bookContent: String? = null
                        val doc = ChapterParser.fetchDocument(bookUrl)
                        if (doc != null) {
                            // The description is taken, in order, from meta description, then
                            // og:description, then the text of the first intro-like element.
                            var description = doc.select("meta[name=description]").attr("content")
                            if (description.isBlank()) description = doc.select("meta[property=og:description]").attr("content")
                            if (description.isBlank()) {
                                val node = doc.select("#intro, .intro, .book-intro, .bookintro, .description, .desc, .summary, .book-desc, .bookinfo .intro, .info .intro, .small").firstOrNull()
                                description = node?.text() ?: ""
                            }
                            // Collapses every whitespace run into one space and then trims the
                            // ends.
                            val cleaned = Pattern.compile("\\s+").matcher(description).replaceAll(" ")
                            bookContent = cleaned.trim()
                        }
                        // The chapter list is fetched even when the document could not be loaded.
                        val fetchedChapters = ChapterParser.getChapterList(bookUrl)
                        Pair(bookContent ?: "", fetchedChapters)
                    } catch (e: Exception) {
                        // Any failure gives an empty pair, so nothing below gets cached.
                        Log.e(LOG_TAG, "fetchNovelDetailMeta error", e)
                        Pair("", emptyList())
                    }
                }
                // Only non-empty chapter lists are persisted, so a failed fetch does not overwrite
                // an earlier cache entry.
                if (result.second.isNotEmpty()) {
                    ctx.getSharedPreferences("app_chapter_cache", Context.MODE_PRIVATE).edit().putString("chapters_$bookUrl", Gson().toJson(result.second)).apply()
                }
                if (!result.first.isBlank()) {
                    ApiConfig.saveBookMeta(bookUrl, "", "", result.first)
                }
                return result
            }
            else -> {
                // Any other id runs the lambda on the given scope's context, so cancelling that
                // scope interrupts the blocking call.
                val lambda = secondArg as () -> Any?
                // Runs the blocking call so that cancellation of the scope interrupts it
                return runInterruptible((firstArg as CoroutineScope).coroutineContext) {
                    lambda()
                }
            }
        }
    }

    private companion object {
        const val BROWSER_USER_AGENT = "Mozilla/5.0 (Linux; Android 14; Mobile) AppleWebKit/537.36 Chrome/125.0.0.0 Mobile Safari/537.36"
        const val LOG_TAG = "Crawler"
        const val MIME_HLS = "application/vnd.apple.mpegurl"
        const val MIME_M4A = "audio/mp4"
        const val MIME_AAC = "audio/aac"
        const val MIME_MP3 = "audio/mpeg"
    }
}
