/*
 * Fills a lazy list with a book's detail page: three fixed items (header, summary, chapter
 * heading) and then one row per entry in book.chapters. Both the rows and the header report clicks
 * through onEpisodeClick with an episode and its index, so the caller decides how an episode
 * opens.
 */
package com.priratra.chengziqipao

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.graphics.Color

internal fun LazyListScope.DetailListContent(
    book: BookDetail,
    primaryColor: Color,
    secondaryColor: Color,
    episodeColor: Color,
    episodeAccentColor: Color,
    onEpisodeClick: (Episode, Int) -> Unit
) {
    // The header gets the same click callback as the rows, so any episode it starts follows the
    // same (episode, index) contract.
    item {
        BookDetailHeader(
            book = book,
            primaryColor = primaryColor,
            secondaryColor = secondaryColor,
            onEpisodeClick = onEpisodeClick
        )
    }
    item {
        BookDetailSummary(
            book = book,
            primaryColor = primaryColor,
            secondaryColor = secondaryColor
        )
    }
    item {
        BookDetailChapterTitle(
            book = book,
            primaryColor = primaryColor
        )
    }
    // Each row gets its zero-based position in book.chapters, and that position is passed to
    // onEpisodeClick.
    items(book.chapters.size) { index ->
        EpisodeListItem(
            episodes = book.chapters,
            backgroundColor = episodeColor,
            onItemClick = { _, episodes, position -> onEpisodeClick(episodes[position], position) },
            bookSummary = book.toSummary(),
            coroutineScope = rememberCoroutineScope(),
            onItemContent = { _, _, _, _ -> },
            iconTint = episodeAccentColor,
            numberColor = secondaryColor,
            titleColor = primaryColor
        )(this, index)
    }
}
