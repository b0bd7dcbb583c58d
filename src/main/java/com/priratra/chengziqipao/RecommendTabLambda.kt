/*
 * Builds a lazy list's content as a function object: one item renders the bookstore section from
 * all the captured inputs, and a second passes the layout spec, books and click handler to a_2.
 */
package com.priratra.chengziqipao

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.carousel.a_2
import androidx.compose.runtime.currentComposer

class RecommendTabLambda(
    private val layoutSpec: BookstoreLayoutSpec,
    private val tab: HomeConfigTab,
    private val primaryText: String,
    private val onEmptyHint: (EmptyHint) -> Unit,
    private val entries: List<Any?>,
    private val secondaryText: String,
    private val onPageSelect: (PageSelectAction) -> Unit,
    private val books: List<BookSummary>,
    private val onBookClick: (BookSummary) -> Unit,
    private val onBookAction: (BookSummary, String?) -> Unit,
) : Function1<LazyListScope, Unit> {
    override fun invoke(scope: LazyListScope) {
        // Both items invoke their block directly with the item scope and the current composer.
        scope.item {
            BookstoreTabLambda(
                layoutSpec, tab, primaryText, onEmptyHint, entries, secondaryText, onPageSelect, books,
                onBookClick, onBookAction
            ).invoke(this, currentComposer, 0)
        }
        scope.item { a_2(2, layoutSpec, books, onBookClick).invoke(this, currentComposer, 0) }
    }
}
