/*
 * Fetches one book's detail into Compose states; on failure it clears the detail and sets an error
 * message, and a chapterless success is refetched once after four seconds.
 */
package com.priratra.chengziqipao

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

suspend fun CoroutineScope.loadBookDetail(
    bookId: Int,
    errorMessage: MutableState<String?>,
    detailState: MutableState<BookDetail?>,
    loadingState: MutableState<Boolean>,
    loader: BookRepository
) {
    errorMessage.value = null
    val first = runCatching { loader.getBookDetail(bookId) }
    if (first.isSuccess) {
        val d = first.getOrThrow()
        detailState.value = d.copy(chapters = d.chapters.toList())
        // Cleared before the retry wait, so the first detail shows during those four seconds.
        loadingState.value = false
        if (d.chapters.isEmpty()) {
            // The first response had no episodes yet: wait and load once more.
            delay(4_000)
            // A failed retry keeps the first detail and sets no error.
            val retry = runCatching { loader.getBookDetail(bookId) }
            if (retry.isSuccess) {
                val d2 = retry.getOrThrow()
                detailState.value = d2.copy(chapters = d2.chapters.toList())
            }
        }
    } else {
        detailState.value = null
        errorMessage.value = "详情加载失败，请稍后重试"
    }
    loadingState.value = false
}
