/*
 * Loads one book's detail into Compose state: it clears the error, raises the loading flag,
 * fetches through getBookDetailWithFallback and retries once after one second if that gives no
 * detail, then normalises the chapters with toChapterList. If the chapters come out empty, it
 * waits again and reloads once through findBookDetail. Every return path clears isLoading, and
 * either detailState or errorMessage carries the outcome.
 */
package com.priratra.chengziqipao

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

/** 书籍详情页加载 */
internal class BookDetailEnsureTask(
    private val bookId: Int,
    private val errorMessage: MutableState<String?>,
    private val isLoading: MutableState<Boolean>,
    private val requestState: MutableState<Any?>,
    private val repository: BookRepository,
    private val detailState: MutableState<BookDetail?>,
) {

    suspend fun load(scope: CoroutineScope) {
        // Reset the visible state before any suspension point, so a stale error is never shown
        // next to the loading indicator.
        errorMessage.value = null
        isLoading.value = true
        requestState.value = ReaderTarget(bookId, null)

        var detail: BookDetail? = null
        var failureMessage: String? = null
        // On failure the message is the exception message if present, else the exception's simple
        // class name, else a fixed text.
        runCatching { repository.getBookDetailWithFallback(bookId) }
            .onSuccess { detail = it }
            .onFailure { e -> failureMessage = e.message ?: e::class.simpleName ?: "ensureBookDetail failed" }

        // The retry runs only when detail is still null after the first attempt; a failed retry
        // overwrites failureMessage, so the newest error is reported.
        if (detail == null) {
            delay(1000L)
            runCatching { repository.getBookDetailWithFallback(bookId) }
                .onSuccess { detail = it }
                .onFailure { e -> failureMessage = e.message ?: e::class.simpleName ?: "ensureBookDetail retry failed" }
        }

        val loaded = detail
        if (loaded == null) {
            detailState.value = null
            // Example for bookId 42 after two failures whose last message was "timeout": three
            // lines, the fixed text, then "bookId=42", then "timeout"; if there was no message the
            // third line is empty.
            errorMessage.value = "详情加载失败，请稍后重试\nbookId=$bookId\n${failureMessage ?: ""}"
            isLoading.value = false
            return
        }

        // Chapters are converted before the emptiness check below, so the check applies to the
        // converted list.
        var resolvedDetail = loaded.chapters.let { chapters ->
            loaded.copy(chapters = chapters.toChapterList())
        }

        if (resolvedDetail.chapters.isNotEmpty()) {
            detailState.value = resolvedDetail
            errorMessage.value = null
            isLoading.value = false
        } else {
            // No chapters yet: wait and fetch once more, keeping the first result if that fails
            delay(1000L)
            // This reload uses findBookDetail, not the fallback path. If it fails,
            // resolvedDetail stays the empty-chapter first result and no error is shown.
            runCatching { repository.findBookDetail(bookId) }
                .onSuccess { fetched ->
                    resolvedDetail = fetched.chapters.let { chapters ->
                        fetched.copy(chapters = chapters.toChapterList())
                    }
                }
                .onFailure { e -> failureMessage = e.message ?: e::class.simpleName ?: failureMessage }
            detailState.value = resolvedDetail
            errorMessage.value = null
            isLoading.value = false
        }
    }
}
