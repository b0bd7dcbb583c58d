package com.priratra.chengziqipao

/**
 * An entry that a list or reading screen shows or opens: a home section by its tag, a book by id
 * ([Detail]), or one of the screen states below.
 */
interface CategoryEntry {
    val tag: String? get() = null
    val title: String get() = ""
}

/** The screen shows its content. */
object ContentStates : CategoryEntry

/** The entry shown in place of [ContentStates] when a state is copied on. */
object FallbackCategoryEntry : CategoryEntry

/** Reading ended in a welfare book: it is reopened from [book]. */
data class EmptyState(val book: BookSummary) : CategoryEntry

/** Reading ended at [bookId]'s episode [episodeId]. */
data class ErrorState(val bookId: Int, val episodeId: Int?) : CategoryEntry

/** A screen's load state before anything is loading. */
object DefaultLoadingState
