/*
 * Loads book lists into Compose state in two steps: any cached result is shown first, so the
 * spinner appears only when nothing is cached, and then a network load replaces it. loadAudio
 * resets paging to page 1 and fetches 30 audio books for the category key mapped from the selected
 * name. loadList picks one source in priority order (audio category, then query, then novel genre)
 * and fetches 50. Both clear the error before the network call, rethrow cancellation, and report
 * other failures through errorState.
 */
package com.priratra.chengziqipao

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CancellationException

class BookListLoader(
    private val repository: BookRepository,
) {
    suspend fun loadAudio(
        page: MutableState<Int>,
        hasMoreState: MutableState<Boolean>,
        loadingMore: MutableState<Boolean>,
        categoryName: MutableState<String>,
        items: MutableState<List<BookSummary>>,
        loading: MutableState<Boolean>,
        errorState: MutableState<String?>,
    ) {
        page.value = 1
        hasMoreState.value = true
        loadingMore.value = false

        // A name missing from categoryKeys passes a null category to both the cache lookup and the
        // load.
        val cached = repository.getCachedAudioBooks(pageSize = 30, category = categoryKeys[categoryName.value])
        if (cached != null) {
            items.value = cached.items
            hasMoreState.value = cached.hasMore
            loading.value = false
        } else {
            loading.value = true
        }

        errorState.value = null
        runCatching { repository.loadAudioBooks(pageSize = 30, category = categoryKeys[categoryName.value]) }
            .onSuccess { response ->
                items.value = response.items
                hasMoreState.value = response.hasMore
            }
            .onFailure { e ->
                // A cancelled load stops here, it is no failure.
                if (e is CancellationException) throw e
                // Items already on screen, such as a cache hit, are kept beside the error; only an
                // empty list is reassigned.
                if (items.value.isEmpty()) {
                    items.value = emptyList()
                }
                // When the exception has no message, its class name is used, then the fixed text.
                val message = e.message ?: e::class.simpleName ?: "未知网络错误"
                errorState.value = "真实书库连接失败：$message"
            }
        loading.value = false
    }

    suspend fun loadList(
        audioCategory: String?,
        query: String?,
        category: String?,
        author: String?,
        pageState: MutableState<List<BookSummary>>,
        loading: MutableState<Boolean>,
        errorState: MutableState<String?>,
    ) {
        // Uses the same priority as the network load below, so the cache and the fetch describe
        // the same list. The novel cache is skipped when author is set, because the cached lookup
        // has no author filter while the load passes author as type.
        val cached = when {
            audioCategory != null -> repository.getCachedAudioBooks(pageSize = 50, category = audioCategory)
            query != null -> repository.getCachedBooks(query)
            else -> repository.findCachedBooks(pageSize = 50, genre = category).takeIf { author == null }
        }
        if (cached != null) {
            pageState.value = cached.items
            loading.value = false
        } else {
            loading.value = true
        }
        errorState.value = null

        runCatching {
            when {
                audioCategory != null -> repository.loadAudioBooks(pageSize = 50, category = audioCategory)
                // The query string is used as the URL to fetch and as the cache key above.
                query != null -> repository.fetchBooksFromUrl(query, true)
                else -> repository.loadNovelBooks(
                    pageSize = 50,
                    genre = category,
                    type = author,
                )
            }.items
        }
            .onSuccess { books ->
                pageState.value = books
            }
            .onFailure {
                if (it is CancellationException) throw it
                // Unlike loadAudio, a failure here clears the list, even cached items already
                // shown.
                pageState.value = emptyList()
                errorState.value = "真实书库连接失败"
            }
        loading.value = false
    }
}
