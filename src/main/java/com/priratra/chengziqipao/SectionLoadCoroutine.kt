/*
 * Loads books and chapter text for the app's screens. A home section's books come from its first
 * usable URL, and a tab's books are merged into a keyed map state. Chapter text is found through a
 * chain of inline, cached, API and page sources. Category books are shown from cache first and
 * then refreshed, and a chapter list is parsed with a message on error. Results either return to
 * the caller or go into Compose MutableState holders that the caller owns. Fetch failures wrapped
 * in runCatching become empty lists, null or messages instead of exceptions.
 */
package com.priratra.chengziqipao

import androidx.compose.runtime.MutableState
import java.util.Collections
import kotlin.coroutines.Continuation

/** One home config section's load for BackgroundTask (kind 0): the section's key and its books. */
class SectionLoadCoroutine(
    private val section: HomeConfigSection,
    private val repository: BookRepository,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?,
    @Suppress("UNUSED_PARAMETER") kind: Int,
) {
    /**
     * Gives the section id paired with its books; the list is empty when the section has no URL or
     * the fetch fails.
     */
    suspend fun run(): Pair<String, List<BookSummary>> = loadSectionItems(section, repository)
}

/** A catalogue book's chapters, each with its text loaded (see loadChapterContent). */
object ChapterContentLoader {
    @JvmStatic
    suspend fun loadChapters(book: BookSummary, detail: BookDetail): List<Episode> =
        detail.chapters.map { it.copy(content = loadChapterContent(book, it)) }
}

private suspend fun loadSectionItems(
    section: HomeConfigSection,
    repository: BookRepository
): Pair<String, List<BookSummary>> {
    val sectionKey = section.id
    var children: List<BookSummary> = emptyList()
    // URL priority is a paged template, then apiUrl, then the first tab's apiUrl; for example, a
    // template with startPage 0 gets "1" in place of {page}, and with no URL at all the fetch is
    // skipped.
    val remoteUrl = when {
        section.paged && !section.pageUrlTemplate.isBlank() -> section.pageUrlTemplate.replace("{page}", (if (section.startPage < 1) 1 else section.startPage).toString())
        !section.apiUrl.isBlank() -> section.apiUrl
        section.tabs.isNotEmpty() -> section.tabs.first().apiUrl
        else -> ""
    }
    if (!remoteUrl.isBlank()) {
        // Any exception from the fetch gives an empty list, so one failing section returns
        // normally with no books.
        children = runCatching { repository.fetchBooksFromUrl(remoteUrl, false) }
            .map { it.items }.getOrNull() ?: emptyList()
        // The seed joins the section id and URL, so the same section reached through another URL
        // is ordered by a different seed.
        children = shuffleBySeed(children, section.id + "|" + remoteUrl)
    }
    return Pair(sectionKey, children)
}

private suspend fun loadTabItems(
    tabUrl: String,
    repository: BookRepository,
    state: MutableState<Map<String, List<BookSummary>>>,
    sectionKey: String
) {
    var result = runCatching { repository.fetchBooksFromUrl(tabUrl, false) }
        .map { it.items }.getOrNull() ?: emptyList()
    result = shuffleBySeed(result, sectionKey + "|" + tabUrl)
    // A new map object is always assigned so that Compose sees the change; the copy keeps earlier
    // keys in insertion order and replaces this key's list.
    state.value = if (state.value.isEmpty()) Collections.singletonMap(sectionKey, result) else LinkedHashMap(state.value).apply {
        put(sectionKey, result)
    }
}

private suspend fun loadChapterContent(
    summary: BookSummary,
    episode: Episode?
): String? {
    // Inline text is used only if isValid accepts it; it is cleaned before it is returned and is
    // not cached.
    val inline = episode?.content?.takeIf { ChapterTextFetcher.isValid(it) }
    if (inline != null) return ChapterTextFetcher.clean(inline)
    if (episode != null && episode.id > 0) {
        val apiUrl = "${ApiConfig.baseUrl()}/api/chapters/${episode.id}/content"
        // The API answer is cached only when it passes isValidPlain; otherwise the code falls
        // through to the candidate list below.
        ChapterTextFetcher.getCached(apiUrl)?.let { return it }
        val apiText = ChapterTextFetcher.extract(ChapterTextFetcher.fetch(apiUrl))
        if (ChapterTextFetcher.isValidPlain(apiText)) {
            ChapterTextFetcher.putCached(apiUrl, apiText)
            return apiText
        }
    }

    val candidates = mutableListOf<String>()
    episode?.takeIf { it.id > 0 }?.let {
        candidates += "${ApiConfig.baseUrl()}/api/chapters/${it.id}/content"
    }
    episode?.contentUrl?.takeIf { !it.isBlank() }?.let { candidates += ChapterTextFetcher.resolve(it) }
    episode?.textUrl?.takeIf { !it.isBlank() }?.let { candidates += ChapterTextFetcher.resolve(it) }
    episode?.sourcePageUrl?.takeIf { !it.isBlank() }?.let { candidates += ChapterTextFetcher.resolve(it) }

    // Trimming and then making a set drops duplicates while keeping first-seen order, so the API
    // URL, when present, stays first.
    val uniqueCandidates = candidates.map { it.trim() }.toSet().toList()
    uniqueCandidates.forEach { url ->
        ChapterTextFetcher.getCached(url)?.let { return it }
    }

    // Direct API URLs return plain text; other pages are fetched with the book's source as referer and parsed.
    uniqueCandidates.forEach { url ->
        val fetched = if (ChapterTextFetcher.isDirect(url)) {
            ChapterTextFetcher.extract(ChapterTextFetcher.fetch(url))
        } else {
            ChapterTextFetcher.extractFromPage(ChapterTextFetcher.fetchPage(url, summary.sourceUrl), url)
        }
        // Direct URLs are checked with the plain-text rule, and parsed pages with isValid.
        if (if (ChapterTextFetcher.isDirect(url)) ChapterTextFetcher.isValidPlain(fetched) else ChapterTextFetcher.isValid(fetched)) {
            // The text is stored under every candidate URL, so a later call finds it in the cache
            // loop through any of them.
            uniqueCandidates.forEach { ChapterTextFetcher.putCached(it, fetched) }
            return fetched
        }
    }

    // The fallback is tried only after every cached and fetched candidate fails.
    ChapterTextFetcher.fetchFallback(summary, episode)?.let { return it }

    val directUrl = episode?.id?.takeIf { it > 0 }?.let { "${ApiConfig.baseUrl()}/api/chapters/$it/content" }.orEmpty()

    val debugText = listOf(
        "book.id=${summary.id}",
        "book.title=${summary.title}",
        "book.sourceUrl=${summary.sourceUrl.orEmpty()}",
        "episode.id=${episode?.id ?: "null"}",
        "episode.sortOrder=${episode?.sortOrder ?: "null"}",
        "episode.title=${episode?.title.orEmpty()}",
        "episode.content.length=${episode?.content?.length ?: 0}",
        "episode.contentUrl=${episode?.contentUrl.orEmpty()}",
        "episode.textUrl=${episode?.textUrl.orEmpty()}",
        "episode.sourcePageUrl=${episode?.sourcePageUrl.orEmpty()}",
        "directD1Url=$directUrl",
        "candidateUrls=${uniqueCandidates.joinToString(" | ")}",
        "cacheDir=chapter_contents_v12",
        "directRule=v35_plain_no_cache_lenient"
    ).joinToString("\n")

    // With no text found, the result is a placeholder message naming the book and chapter, with
    // the debug lines appended after it.
    return "　　正文正在准备中，当前书籍《${summary.title}》的章节内容暂未加载成功。\n\n　　这里保留阅读界面、字号、背景和进度记录的完整交互，等接入书源后会自动显示对应章节。\n\n　　当前章节：${episode?.title ?: "第一章"}。" + (if (debugText.isBlank()) "" else "\n\n【调试信息】\n$debugText")
}

private suspend fun loadCategoryBooks(
    category: MutableState<Category?>,
    repository: BookRepository,
    books: MutableState<List<BookSummary>?>,
    loading: MutableState<Boolean>
) {
    // With no category chosen, nothing changes, including the loading flag.
    val target = category.value ?: return
    // A cached page is shown at once without the spinner. The network refresh still runs; its
    // failure leaves a cached list on screen, else shows an empty one.
    val cachedPage = repository.findCachedBooks(50, target.id)
    if (cachedPage != null) {
        books.value = cachedPage.items
        loading.value = false
    } else {
        loading.value = true
    }
    // Page 1 with size 50 matches the size used for the cache lookup above.
    runCatching { repository.loadNovelBooks(1, 50, target.id) }
        .onSuccess { books.value = it.items }
        .onFailure { if (cachedPage == null) books.value = emptyList() }
    loading.value = false
}

private suspend fun loadChapterList(
    sourceUrl: String?,
    chapters: MutableState<List<ChapterLink>?>,
    message: MutableState<String?>,
    loading: MutableState<Boolean>
) {
    // A null source returns without touching any state.
    if (sourceUrl == null) return

    loading.value = true
    message.value = null
    // Parsing runs on the IO dispatcher; an empty result keeps the list but shows a retry message,
    // and a failure clears the list to null.
    runCatching { kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.IO) { ChapterParser.getChapterList(sourceUrl) } }
        .onSuccess { result ->
            chapters.value = result
            if (result.isEmpty()) {
                message.value = "无法获取章节列表，请稍后重试"
            }
        }
        .onFailure { error ->
            chapters.value = null
            message.value = "章节加载失败：${error.message ?: "未知错误"}"
        }
    loading.value = false
}
