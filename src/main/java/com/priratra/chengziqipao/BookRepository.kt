/*
 * Fetches book lists, book details, search results and remote configuration over HTTP, and caches
 * them in two layers: maps held by the instance and JSON strings written through LibraryPrefs. The
 * list loaders check memory first, then stored JSON, then the network, unless refresh is set; a
 * network reply then fills both layers, and novel lists are also merged into a ranked pool of book
 * summaries. Detail lookups keep only details that have chapters, and fall back through a refresh
 * request, a second base URL and a title search. warmUp and prefetchBooks call the loaders in a
 * fixed order, with delays between requests.
 */
package com.priratra.chengziqipao

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.engine.okhttp.OkHttp
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpMethod
import io.ktor.http.isSuccess
import io.ktor.serialization.kotlinx.json.json
import kotlinx.coroutines.delay
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import java.util.regex.Pattern
import kotlin.math.abs
import kotlin.random.Random

class BookRepository {
    /**
     * ContentNegotiation with AppJson is what lets the body<T>() calls below decode JSON replies
     * directly into model types.
     */
    private val client = HttpClient(OkHttp) {
        install(ContentNegotiation) {
            json(AppJson)
        }
    }
    /**
     * Holds the persistent JSON caches. Every read goes through prefs?., so when prefs is null
     * each stored-cache lookup yields null and the code falls through to the network.
     */
    private val store = LibraryPrefs()
    /**
     * Holds both audio and novel list pages. Audio keys carry an "audio|" prefix and novel keys do
     * not, so the same paging arguments never collide.
     */
    private val booksCache = mutableMapOf<String, BooksResponse>()
    /**
     * Like detailCache below, this only keeps details whose chapter list is non-empty; an empty
     * result removes the entry so the next call fetches again.
     */
    private val audioDetailCache = mutableMapOf<Int, BookDetail>()
    private val detailCache = mutableMapOf<Int, BookDetail>()
    /**
     * Keyed by the URL after resolveUrl, so relative and absolute forms of the same path share one
     * entry.
     */
    private val novelCache = mutableMapOf<String, BooksResponse>()
    /**
     * Kept in memory only, and only non-empty results are put here, so an empty search is always
     * retried.
     */
    private val searchCache = mutableMapOf<String, BooksResponse>()
    /**
     * These four are filled on first success and reused for the instance's lifetime. categories
     * and systemInfo are never written to storage.
     */
    private var homeConfig: HomeConfig? = null
    private var listenConfig: ListenConfig? = null
    private var categories: List<Category>? = null
    private var systemInfo: SystemInfoResponse? = null

    suspend fun fetchHomeConfig(url: String): HomeConfig {
        val body = client.get(url).bodyAsText()
        // A reply starting with "<" is treated as an HTML page. Its first href is followed, with
        // "&amp;" unescaped. Without an href the page itself is decoded.
        if (!body.trim().startsWith("<")) return AppJson.decodeFromString<HomeConfig>(body)
        // Only the first double-quoted href is taken, and only one redirect is followed. A second
        // HTML reply goes to the decoder as it is.
        val redirectUrl = Regex("href=\"([^\"]+)\"").find(body)?.groupValues?.getOrNull(1)
            ?.replace("&amp;", "&")
        if (redirectUrl.isNullOrBlank()) return AppJson.decodeFromString<HomeConfig>(body)
        val rawBody = client.get(redirectUrl).bodyAsText()
        return AppJson.decodeFromString<HomeConfig>(rawBody)
    }

    /**
     * Without refresh, the order is memory, then the stored JSON, then the network. Stored JSON
     * that fails to decode is ignored and the network is used.
     */
    suspend fun getListenConfig(refresh: Boolean): ListenConfig {
        if (!refresh) {
            listenConfig?.let { return it }
            val raw = store.prefs?.getString("listen_config_cache_v2", null)
            val cached = raw?.let { runCatching { AppJson.decodeFromString<ListenConfig>(it) }.getOrNull() }
            if (cached != null) {
                listenConfig = cached
                return cached
            }
        }
        // Network and decode errors here are not caught, so they reach the caller; only the save
        // below is guarded.
        val body = client.get("https://gitee.com/example-user/example-repo/raw/master/listen_config.json").bodyAsText()
        val config = AppJson.decodeFromString<ListenConfig>(body)
        listenConfig = config
        // A failed save is swallowed; the fresh config is still kept in memory and returned.
        runCatching { store.saveString("listen_config_cache_v2", AppJson.encodeToString(config)) }
        return config
    }

    suspend fun getHomeConfig(refresh: Boolean): HomeConfig {
        if (!refresh) {
            getCachedHomeConfig()?.let { return it }
        }
        // Goes through fetchHomeConfig, so an HTML redirect page is handled here too, unlike the
        // listen config.
        val config = fetchHomeConfig("https://gitee.com/example-user/example-repo/raw/master/app_home_config.json")
        homeConfig = config
        runCatching { store.saveString("home_config_cache_v2", AppJson.encodeToString(config)) }
        return config
    }

    /**
     * Never touches the network. Returns null when neither memory nor storage holds a config that
     * decodes.
     */
    fun getCachedHomeConfig(): HomeConfig? {
        homeConfig?.let { return it }
        val raw = store.prefs?.getString("home_config_cache_v2", null)
        val cached = raw?.let { runCatching { AppJson.decodeFromString<HomeConfig>(it) }.getOrNull() }
        if (cached != null) {
            homeConfig = cached
        }
        return cached
    }

    suspend fun getSystemInfo(): SystemInfoResponse {
        systemInfo?.let { return it }
        // The field is set only after a successful decode, so a failed call leaves it null and the
        // next call retries.
        return client.get("${ApiConfig.audioBaseUrl()}/api/system/info").body<SystemInfoResponse>()
            .also { systemInfo = it }
    }

    suspend fun getCategories(): List<Category> {
        categories?.let { return it }
        return client.get("${ApiConfig.novelBaseUrl()}/api/categories").body<List<Category>>().also { categories = it }
    }

    suspend fun getBookDetail(id: Int): BookDetail {
        // A cached detail with no chapters is never served.
        detailCache[id]?.takeIf { it.chapters.isNotEmpty() }?.let { return it }
        val detail = fetchBookDetail(id)
        // A successful fetch with no chapters is still returned, but it evicts any cached entry so
        // later calls fetch again.
        if (detail.chapters.isNotEmpty()) {
            detailCache[id] = detail
        } else {
            detailCache.remove(id)
        }
        return detail
    }

    /**
     * Tries, in order: the cache, a normal fetch, findBookDetail, then one more fetch after one
     * second whose exception reaches the caller. A fetch that succeeds with no chapters counts as
     * success at the second step and is returned.
     */
    suspend fun getBookDetailWithFallback(id: Int): BookDetail {
        detailCache[id]?.takeIf { it.chapters.isNotEmpty() }?.let { return it }
        runCatching { getBookDetail(id) }.getOrNull()?.let { return it }
        runCatching { findBookDetail(id) }.getOrNull()?.let { return it }
        delay(1000)
        detailCache.remove(id)
        return getBookDetail(id)
    }

    /** A book's episodes (audio) or chapters (novels), in the detail's order. */
    suspend fun loadEpisodes(summary: BookSummary): List<Episode> =
        if (summary.type == "audio") getAudioBookDetail(summary.id).chapters else getBookDetailWithFallback(summary.id).chapters

    /**
     * Clears the cached entry, asks the server to refresh the book, waits 500 ms, then fetches
     * again. Only if that fetch throws does it search by the hint's title for a related book, and
     * finally it fetches the original id once more, letting that error propagate.
     */
    suspend fun findBookDetail(id: Int): BookDetail {
        detailCache.remove(id)
        val hint = refreshBook(id)
        delay(500)
        runCatching { fetchBookDetail(id) }.getOrNull()?.let { detail ->
            if (detail.chapters.isNotEmpty()) {
                detailCache[id] = detail
            } else {
                detailCache.remove(id)
            }
            return detail
        }
        val seedTitle = hint.title?.takeIf { it.isNotBlank() }
        if (seedTitle != null) {
            val found = runCatching {
                searchBooks(seedTitle, 1, 10)
                    .items
                    .firstOrNull {
                        // Titles match when, after normalizeText, they are equal or one contains
                        // the other. For example, the seed "Book One: Part 2" becomes
                        // "bookonepart2" and contains the item "Book One", or "bookone", so that
                        // item is accepted.
                        val itemTitle = normalizeText(it.title)
                        itemTitle == normalizeText(seedTitle) ||
                            itemTitle.contains(normalizeText(seedTitle)) ||
                            normalizeText(seedTitle).contains(itemTitle)
                    }
            }.getOrNull()
            // The match must have a positive id that differs from the requested id; its detail is
            // returned in place of the requested book.
            if (found != null && found.id > 0 && found.id != id) {
                return getBookDetail(found.id)
            }
        }
        return fetchBookDetail(id)
    }

    /**
     * Tries each base in order and returns on the first success status. A thrown request or a
     * failure status records an error and moves on to the next base.
     */
    suspend fun refreshBook(id: Int): RefreshHint {
        var lastError: String? = null
        for (base in getApiBaseUrls()) {
            val url = "$base/api/books/$id/refresh"
            val response = runCatching { client.get(url) }
                .onFailure { lastError = it.message ?: it::class.simpleName }
                .getOrNull() ?: continue
            val body = runCatching { response.bodyAsText() }.getOrDefault("")
            if (response.status.isSuccess()) {
                // "$key" is part of the pattern itself, not a template
                val key = Regex("\"\\\$key\"\\s*:\\s*\"([^\"]*)\"").find(body)?.groupValues?.getOrNull(1)
                // A success with no matching field still counts as refreshed; it just carries a
                // null value.
                return RefreshHint(true, key, null)
            }
            lastError = "Refresh failed: ${response.status} url=$url body=${body.take(180)}"
        }
        // lastError describes only the last base tried. The base list is never empty, since its
        // second entry is a fixed non-blank URL.
        return RefreshHint(false, null, lastError)
    }

    /**
     * Each step is wrapped on its own, so one failure does not stop the rest. The listen config is
     * fetched at both the start and the end, and the delays space out requests to the servers.
     */
    suspend fun warmUp() {
        fetchListenConfigSafe()
        runCatching { getHomeConfig(refresh = true) }
        runCatching { loadAudioBooks(pageSize = 30, category = "recommend", refresh = true) }
        delay(180)
        runCatching { loadNovelBooks(pageSize = 30, tab = "recommend", refresh = true) }
        delay(180)
        listOf("new", "male", "female", "radio").forEach { tab ->
            runCatching { loadAudioBooks(pageSize = 30, category = tab, refresh = true) }
            delay(160)
        }
        listOf("new", "male", "female", "fiction", "danmei", "finished").forEach { tab ->
            runCatching { loadNovelBooks(pageSize = 30, genre = tab, refresh = true) }
            delay(160)
        }
        fetchListenConfigSafe()
        delay(800)
        // Prefetches at most 18 home-config URLs, 220 ms apart. prefetchBooks refetches the home
        // config itself.
        runCatching { prefetchBooks(18, 220) }
    }

    private suspend fun fetchListenConfigSafe() {
        runCatching { getListenConfig(refresh = true) }
    }

    suspend fun prefetchBooks(maxUrls: Int, intervalMs: Long) {
        // A failed config gives no URLs, but the novel tab loop below still runs.
        val config = runCatching { getHomeConfig(refresh = true) }.getOrNull()
        val urls = mutableListOf<String>()
        // Collect every API URL the home config points at, including the first few pages of paged sections
        for (tab in config?.tabs ?: emptyList()) {
            val tabUrls = buildList {
                tab.nav?.items.orEmpty().forEach { item ->
                    item.apiUrl.takeIf { it.isNotBlank() }?.let { add(it) }
                }
                tab.subNav?.items.orEmpty().forEach { item ->
                    item.apiUrl.takeIf { it.isNotBlank() }?.let { add(it) }
                }
                for (section in tab.sections) {
                    val template = section.pageUrlTemplate
                    section.apiUrl.takeIf { it.isNotBlank() }?.let { add(it) }
                    section.moreUrl.takeIf { it.isNotBlank() }?.let { add(it) }
                    section.tabs.forEach { sectionTab ->
                        sectionTab.apiUrl.takeIf { it.isNotBlank() }?.let { add(it) }
                    }
                    // At most three pages are added. For example, startPage 0 and endPage 10 give
                    // start 1 and end min(10, 3) = 3, so pages 1 to 3. With startPage 5 and
                    // endPage 2, end becomes 5, so only page 5 is added.
                    if (section.paged && template.isNotBlank()) {
                        val start = maxOf(section.startPage, 1)
                        val end = minOf(maxOf(section.endPage, start), start + 2)
                        for (page in start..end) {
                            add(template.replace("{page}", page.toString()))
                        }
                    }
                }
            }
            urls.addAll(tabUrls)
        }
        // distinct keeps the first occurrence in collection order. A negative maxUrls is treated
        // as 0.
        for (url in urls.distinct().take(maxUrls.coerceAtLeast(0))) {
            runCatching { fetchBooksFromUrl(url, refresh = true) }
            delay(intervalMs)
        }
        // Uses pageSize 50, which gives cache keys distinct from warmUp's size-30 pages, so both
        // sets end up stored.
        for (tab in listOf("recommend", "new", "male", "female", "fiction", "danmei", "finished")) {
            runCatching {
                if (tab == "recommend") {
                    loadNovelBooks(pageSize = 50, tab = tab, refresh = true)
                } else {
                    loadNovelBooks(pageSize = 50, genre = tab, refresh = true)
                }
            }
            delay(intervalMs)
        }
    }

    /**
     * The first base whose response passes fetchDetailFromUrl's checks wins. If every base fails,
     * the last exception is rethrown.
     */
    private suspend fun fetchBookDetail(id: Int): BookDetail {
        var lastError: Throwable? = null
        for (base in getApiBaseUrls()) {
            runCatching { fetchDetailFromUrl("$base/api/books/$id", id) }
                .onSuccess { return it }
                .onFailure { lastError = it }
        }
        throw lastError ?: IllegalStateException("Book detail request failed: id=$id")
    }

    suspend fun fetchDetailFromUrl(url: String, id: Int): BookDetail {
        val response = client.get(url)
        // A failed body read becomes an empty string, so the status error can still be built.
        val body = runCatching { response.bodyAsText() }.getOrDefault("")
        if (!response.status.isSuccess()) {
            error("Book detail request failed: ${response.status} url=$url body=${body.take(180)}")
        }
        val detail = AppJson.decodeFromString<BookDetail>(body)
        val normalized = detail.copy(
            chapters = detail.chapters.toList(),
        )
        // A reply for another id or with a blank title is rejected, so fetchBookDetail treats it
        // as failure and tries the next base.
        if (normalized.id != id || normalized.title.isBlank()) {
            error("Invalid book detail response url=$url id=${normalized.id} title=${normalized.title}")
        }
        return normalized
    }

    /**
     * Uses only the audio base, with no fallback, and applies the same id and title checks as
     * novel details.
     */
    suspend fun getAudioBookDetail(id: Int): BookDetail {
        audioDetailCache[id]?.takeIf { it.chapters.isNotEmpty() }?.let { return it }
        val response = client.get("${ApiConfig.audioBaseUrl()}/api/books/$id")
        if (!response.status.isSuccess()) {
            error("Audio book detail request failed: ${response.status}")
        }
        val body = response.body<BookDetail>()
        val detail = body.copy(chapters = body.chapters.toList())
        if (detail.id != id || detail.title.isBlank()) error("Invalid audio book detail response")
        if (detail.chapters.isNotEmpty()) {
            audioDetailCache[id] = detail
        } else {
            audioDetailCache.remove(id)
        }
        return detail
    }

    suspend fun loadAudioBooks(
        page: Int = 1,
        pageSize: Int,
        category: String? = null,
        type: String? = null,
        refresh: Boolean = false,
    ): BooksResponse {
        // For example, page 1, pageSize 30 and category "new" give "audio|1|30||new|". It is
        // stored under audioCacheKey of that string.
        val key = "audio|" + cacheKey(page, pageSize, null, category, type)
        if (!refresh) {
            booksCache[key]?.let { return it }
            readBooksCache(audioCacheKey(key))?.let {
                booksCache[key] = it
                return it
            }
        }
        val response = client.get("${ApiConfig.audioBaseUrl()}/api/books") {
            parameter("page", page)
            parameter("pageSize", pageSize)
            if (!category.isNullOrBlank()) parameter("tab", category)
            if (!type.isNullOrBlank()) parameter("q", type)
            if (refresh) parameter("refresh", "true")
        }.body<BooksResponse>()
        // A query request that finds nothing is returned without touching either cache, so it
        // cannot overwrite an earlier non-empty page.
        if (!type.isNullOrBlank() && response.items.isEmpty()) return response
        booksCache[key] = response
        // rememberPool is false, so audio books never enter the novel pool.
        saveBooks(audioCacheKey(key), response, rememberPool = false)
        return response
    }

    /**
     * Looks only at page 1 with no query, which matches what loadAudioBooks writes for its default
     * page.
     */
    fun getCachedAudioBooks(pageSize: Int, category: String?): BooksResponse? {
        val key = "audio|" + cacheKey(1, pageSize, null, category, null)
        return booksCache[key]
            ?: readBooksCache(audioCacheKey(key))?.also { booksCache[key] = it }
    }

    suspend fun loadNovelBooks(
        page: Int = 1,
        pageSize: Int,
        genre: String? = null,
        tab: String? = null,
        type: String? = null,
        refresh: Boolean = false,
    ): BooksResponse {
        // For example, genre "male" and pageSize 30 on page 1 give "1|30|male||".
        val key = cacheKey(page, pageSize, genre, tab, type)
        if (!refresh) {
            booksCache[key]?.let { return it }
            readBooksCache("novel_books_cache_v2_${key.hashCode()}")?.let {
                booksCache[key] = it
                return it
            }
        }
        val response = client.get("${ApiConfig.novelBaseUrl()}/api/books") {
            parameter("page", page)
            parameter("pageSize", pageSize)
            if (!genre.isNullOrBlank()) parameter("category", genre)
            if (!tab.isNullOrBlank()) parameter("tab", tab)
            if (!type.isNullOrBlank()) parameter("q", type)
            if (refresh) parameter("refresh", "true")
        }.body<BooksResponse>()
        if (!type.isNullOrBlank() && response.items.isEmpty()) return response
        booksCache[key] = response
        saveBooks("novel_books_cache_v2_${key.hashCode()}", response, rememberPool = true)
        return response
    }

    fun findCachedBooks(pageSize: Int, genre: String? = null, tab: String? = null): BooksResponse? {
        val key = cacheKey(1, pageSize, genre, tab, null)
        // Memory is checked first; a stored hit is copied into memory for later calls.
        return booksCache[key]
            ?: readBooksCache("novel_books_cache_v2_${key.hashCode()}")?.also { booksCache[key] = it }
    }

    suspend fun fetchBooksFromUrl(url: String, refresh: Boolean): BooksResponse {
        val fullUrl = resolveUrl(url)
        if (!refresh) {
            novelCache[fullUrl]?.let { return it }
            readBooksCache(novelCacheKey(fullUrl))?.let {
                novelCache[fullUrl] = it
                return it
            }
        }
        // Errors reach the caller. An empty response is kept in memory, but saveBooks does not
        // persist it.
        val response = client.get(fullUrl).body<BooksResponse>()
        novelCache[fullUrl] = response
        saveBooks(novelCacheKey(fullUrl), response, rememberPool = true)
        return response
    }

    suspend fun searchBooks(query: String, page: Int, pageSize: Int): BooksResponse {
        val clean = query.trim()
        // A blank query returns an empty response without any request.
        if (clean.isBlank()) return BooksResponse(emptyList(), page, pageSize, false)
        val cacheKey = listOf("search", clean, "$page", "$pageSize").joinToString("|")
        searchCache[cacheKey]?.let { return it }
        // Tries the search endpoint first, then a query on the list endpoint filtered locally,
        // then a scan of category pages.
        val direct = runCatching {
            client.get("${ApiConfig.novelBaseUrl()}/api/search") {
                parameter("q", clean)
                parameter("page", page)
                parameter("pageSize", pageSize)
                method = HttpMethod.Get
            }.body<BooksResponse>()
        }.getOrNull()
        if (direct != null && direct.items.isNotEmpty()) {
            searchCache[cacheKey] = direct
            return direct
        }
        val fallback = runCatching {
            client.get("${ApiConfig.novelBaseUrl()}/api/books") {
                parameter("q", clean)
                parameter("page", page)
                // Asks for at least 30 items so the local filter has more to work with; for
                // example, pageSize 10 requests 30. The filtered result is not cut back to
                // pageSize.
                parameter("pageSize", if (pageSize >= 30) pageSize else 30)
                method = HttpMethod.Get
            }.body<BooksResponse>()
        }.getOrNull()
        val filtered = fallback
            ?.let { it.copy(items = it.items.filter { item -> matchesQuery(item, clean) }.distinctBy { item -> item.id }) }
            ?.takeIf { it.items.isNotEmpty() }
        if (filtered != null) {
            searchCache[cacheKey] = filtered
            return filtered
        }
        // This fallback can load up to 160 pages, though loadNovelBooks serves repeated pages from
        // its caches.
        val categoryFallback = searchAcrossCategories(clean, pageSize)
        return BooksResponse(categoryFallback, page, pageSize, false).also {
            if (it.items.isNotEmpty()) searchCache[cacheKey] = it
        }
    }

    suspend fun searchAcrossCategories(query: String, pageSize: Int): List<BookSummary> {
        // Keyed by id, so a book seen in several tabs appears once, in the position where it was
        // first seen.
        val items = linkedMapOf<Int, BookSummary>()
        for (tab in listOf("recommend", "fiction", "danmei", "male", "female", "new", "finished", "search")) {
            for (page in 1 until 21) {
                val response = runCatching {
                    if (tab == "recommend") {
                        loadNovelBooks(page = page, pageSize = 100, tab = "recommend")
                    } else {
                        loadNovelBooks(page = page, pageSize = 100, genre = tab)
                    }
                }.getOrNull() ?: continue
                response.items
                    .filter { matchesQuery(it, query) }
                    .forEach { items[it.id] = it }
                // Stops as soon as enough matches are gathered. With pageSize 0 this happens after
                // the first page that loads, giving an empty list.
                if (items.size >= pageSize) return items.values.toList().take(pageSize)
            }
        }
        return items.values.toList().take(pageSize)
    }

    suspend fun resolveEpisode(id: Int, refresh: Boolean): ResolvedMedia {
        val response = client.get(
            if (refresh) "${ApiConfig.audioBaseUrl()}/api/episodes/$id/resolve?refresh=true" else "${ApiConfig.audioBaseUrl()}/api/episodes/$id/resolve"
        )
        // A success with a blank mediaUrl is logged and then thrown as an error, never returned.
        if (response.status.isSuccess()) {
            val value = response.body<ResolvedMedia>()
            if (value.mediaUrl.isBlank()) println("[AudioApi] resolveEpisode returned empty mediaUrl: id=$id")
            return value.takeIf { it.mediaUrl.isNotBlank() } ?: error("Episode media URL is empty")
        }
        // On failure, the status code and the x-diagnostic-id header are logged and carried in the
        // AudioApiException.
        val diagnosticId = response.headers["x-diagnostic-id"]
        val body = runCatching { response.bodyAsText() }.getOrDefault("")
        println("[AudioApi] resolveEpisode failed: id=$id status=${response.status.value} diagnosticId=$diagnosticId body=$body")
        throw AudioApiException(response.status.value, diagnosticId)
    }

    fun getCachedBooks(url: String): BooksResponse? {
        val fullUrl = resolveUrl(url)
        novelCache[fullUrl]?.let { return it }
        return readBooksCache(novelCacheKey(fullUrl))?.also { novelCache[fullUrl] = it }
    }

    /**
     * Reranks the stored pool on every call, so books with equal scores can come back in a
     * different order each time; at most 30 are returned.
     */
    fun getCachedNovelPool(): List<BookSummary> {
        val raw = store.prefs?.getString("novel_book_pool_cache_v2", null)
        val items = raw?.let { runCatching { AppJson.decodeFromString<List<BookSummary>>(it) }.getOrNull() }.orEmpty()
        return rankBooks(items).take(30)
    }

    private fun saveBooks(key: String, response: BooksResponse, rememberPool: Boolean) {
        // Empty responses are never stored, so they cannot replace an earlier non-empty cache.
        if (response.items.isEmpty()) return
        runCatching { store.saveString(key, AppJson.encodeToString(response)) }
        if (!rememberPool || response.items.isEmpty()) return
        val previous = store.prefs?.getString("novel_book_pool_cache_v2", null)
        val previousItems = previous
            ?.let { runCatching { AppJson.decodeFromString<List<BookSummary>>(it) }.getOrNull() }
            .orEmpty()
        // New items come first, but associateBy keeps the last value for a repeated key, so a
        // stored book replaces a newly fetched one with the same key while keeping the new one's
        // position.
        val merged = (response.items + previousItems)
            .filter {
                // Books without a title, or with neither a positive id nor a source URL, are left
                // out of the pool.
                it.title.isNotBlank() &&
                    (it.id > 0 || !it.sourceUrl.isNullOrBlank())
            }
            .associateBy { bookKey(it) }
            .values
            .toList()
        // The pool is capped at 800 books after ranking.
        val ranked = rankBooks(merged).take(800)
        runCatching { store.saveString("novel_book_pool_cache_v2", AppJson.encodeToString(ranked)) }
    }

    private fun readBooksCache(key: String): BooksResponse? =
        store.prefs?.getString(key, null)
            ?.let { runCatching { AppJson.decodeFromString<BooksResponse>(it) }.getOrNull() }

    companion object {
        /** Takes book [id] off the bookshelf, then the library's listeners reload it. */
        fun remove(id: Int) {
            val store = LibraryStore()
            // Every entry with this id is removed. If none has it, the same list is saved and
            // listeners are still notified.
            store.saveFavorites(store.readBooks("library_favorites_v1").filter { it.id != id })
            AppContextHolder.notifyLibraryChanged()
        }

        /**
         * Trailing slashes are trimmed before distinct, so a configured base equal to the fixed
         * base is tried only once.
         */
        private fun getApiBaseUrls(): List<String> =
            listOf(ApiConfig.novelBaseUrl(), "https://books.example")
                .map { it.trim().trimEnd('/') }
                .filterNot { it.isBlank() }
                .distinct()

        /**
         * An absolute http or https URL is kept as given. "/api/x" becomes the novel base plus
         * "/api/x", and "api/x" gets a slash inserted.
         */
        private fun resolveUrl(url: String): String {
            val value = url.trim()
            return if (value.startsWith("http://") || value.startsWith("https://")) value else if (value.startsWith("/")) "${ApiConfig.novelBaseUrl()}$value" else "${ApiConfig.novelBaseUrl()}/$value"
        }

        /**
         * Null and empty arguments give the same key. Only type is trimmed, so genre or tab values
         * that differ only in spaces give separate entries.
         */
        private fun cacheKey(page: Int, pageSize: Int, genre: String?, tab: String?, type: String?): String =
            listOf("$page", "$pageSize", genre.orEmpty(), tab.orEmpty(), type.orEmpty().trim()).joinToString("|")

        /**
         * The stored name uses the hash of the composite key, so it stays short whatever the key
         * holds.
         */
        private fun audioCacheKey(key: String): String = "audio_books_cache_v2_${key.hashCode()}"

        private fun novelCacheKey(key: String): String = "novel_api_cache_v2_${key.hashCode()}"

        /**
         * Uses the first available identity: a positive id, then a source URL, then title and
         * author.
         */
        private fun bookKey(book: BookSummary): String {
            if (book.id > 0) return "id:${book.id}"
            if (!book.sourceUrl.isNullOrBlank()) return "url:${book.sourceUrl}"
            return "title:${book.title}|${book.author.orEmpty()}"
        }

        private fun rankBooks(books: List<BookSummary>): List<BookSummary> {
            // Lists with fewer than two books are returned as they are, without removing
            // duplicates.
            if (books.size < 2) return books

            val randomSeed = System.currentTimeMillis().toInt()
            return books.distinctBy { bookKey(it) }
                .map { book ->
                    val cover = book.coverUrl?.trim().orEmpty()
                    val lowerCover = cover.lowercase()
                    val score = if (cover.isBlank()) {
                        if (book.id > 0) -20 else -100
                    } else {
                        var value = 30
                        if (book.id > 0) value += 8
                        if (lowerCover.contains("/api/image") || lowerCover.contains("/image/")) value += 12
                        if (lowerCover.startsWith("https://")) value += 8
                        if (lowerCover.contains("r2") || lowerCover.contains("raw/") || lowerCover.contains("master/") || lowerCover.contains("original")) value += 14
                        if (Pattern.compile("""\.(jpg|jpeg|png|webp)(\?|$)""").matcher(lowerCover).find()) value += 6
                        val sizeMatch = Regex("""(?:^|[^\d])(240|300|360|480|500|600|720|800|960|1080|1200)(?:[^\d]|$)""").find(lowerCover)
                        if (sizeMatch != null) value += minOf(30, sizeMatch.groupValues[1].toInt() / 40)
                        // Placeholder-like cover names lose 90, which puts them below most real
                        // covers.
                        if (lowerCover.contains("default") || lowerCover.contains("placeholder") || lowerCover.contains("nocover") || lowerCover.contains("no-cover")) value -= 90
                        value
                    }
                    // Tie-breaker seeded per call, so equally scored books are shuffled between calls
                    Triple(book, score, abs(Random(bookKey(book).hashCode() xor randomSeed).nextInt()))
                }
                .sortedWith(compareByDescending<Triple<BookSummary, Int, Int>> { it.second }.thenBy { it.third })
                .map { it.first }
        }

        /**
         * Matches when the normalized indexed text or title contains the query, when the query
         * contains a title of two or more characters, or when every query character occurs
         * somewhere in the title. For example, the query "ab" matches the title "bxa".
         */
        private fun matchesQuery(book: BookSummary, query: String): Boolean {
            val key = normalizeText(query)
            // Queries that normalize to fewer than two characters never match.
            if (key.length < 2) return false
            val bookTitle = normalizeText(book.title)
            val indexed = normalizeText(
                listOfNotNull(book.title, book.author, book.description, book.categoryName, book.sourceUrl)
                    .joinToString(" ")
            )
            if (indexed.contains(key) || bookTitle.contains(key) || (key.contains(bookTitle) && bookTitle.length >= 2)) return true
            return key.all { bookTitle.contains(it) }
        }

        /**
         * Lowercases the value and strips whitespace plus ASCII and full-width brackets and
         * punctuation, so "The Dark-Tower!" becomes "thedarktower".
         */
        private fun normalizeText(value: String): String =
            value.trim().lowercase().replace(Pattern.compile("[\\s《》【】\\[\\]（）()\"“”'，。！？!?:：;；、·._\\-]+").toRegex(), "")
    }
}
