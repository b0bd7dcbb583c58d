/*
 * Rotates a pager's pages in a loop, wrapping from the last page to the first. Variant 0 waits 3.5
 * s before each move and needs more than one page. Other variants wait 4 s first, then move and
 * wait again while the list is non-empty.
 */
package com.priratra.chengziqipao

import androidx.compose.foundation.pager.PagerState
import kotlinx.coroutines.delay

internal class PagerAutoScroll(
    private val variant: Int,
    private val pagerState: PagerState,
    private val pages: List<*>
) {
    suspend fun invokeSuspend() {
        when (variant) {
            0 -> {
                if (pages.size <= 1) return
                // Keeps rotating only while there is more than one page
                while (pages.size > 1) {
                    delay(3500L)
                    // The modulo wraps the index, so with 3 pages, moving on from page 2 gives
                    // (2+1)%3 = 0.
                    var targetPage = (pagerState.currentPage + 1) % pages.size
                    pagerState.animateScrollToPage(targetPage)
                }
            }
            else -> {
                delay(4000L)
                // An empty list has no page to move to.
                while (pages.isNotEmpty()) {
                    var nextPage = (pagerState.currentPage + 1) % pages.size
                    pagerState.animateScrollToPage(nextPage)
                    delay(4000L)
                }
            }
        }
    }
}
