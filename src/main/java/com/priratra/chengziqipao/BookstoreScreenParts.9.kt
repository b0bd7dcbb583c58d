package com.priratra.chengziqipao

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun BookstoreDynamicSection(
    section: HomeConfigSection,
    books: List<Any>,
    fallbackBooks: List<Any>,
    shownIds: MutableSet<String>,
    moreKeys: Set<String>,
    onOpenBook: (Any) -> Unit,
    onOpenMore: (HomeConfigSection, String) -> Unit,
    onSectionShown: (HomeConfigSection) -> Unit,
    onRefreshSection: (HomeConfigSection) -> Unit,
    listSpec: BookstoreLayoutSpec
) {
    // A section without its own books draws from the shared pool, skipping books already shown
    val picked = pickUnshownBooks(books.ifEmpty { fallbackBooks }, shownIds, 10)
    // Record the picked ids straight away so that sections composed after this one skip these
    // books. Sections composed earlier claim books first.
    shownIds.addAll(collectBookIds(picked))
    val moreTarget = sectionMoreTarget(section, moreKeys)
    // A null onMore goes to the section as is, so the section gets no more action.
    val onMore: (() -> Unit)? = if (moreTarget == null) {
        null
    } else {
        { onOpenMore(section, moreTarget) }
    }
    // Unknown styles fall back to the titled list. Only that branch receives the section title.
    // Caps: picked holds up to 10, rank and list show 8, weekly shows 5, and grid shows 10.
    when (section.style) {
        "rank_tabs" -> BookstoreRankTabsSection(picked.take(8), onOpenBook, listSpec, onMore)
        "weekly" -> BookstoreWeeklySection(
            picked.take(5),
            onOpenBook,
            listSpec,
            section.refreshable,
            { onRefreshSection(section) }
        )
        "grid_2_column" -> BookstoreGridSection(picked.take(10), onOpenBook, listSpec)
        else -> BookstoreListSection(section.title, picked.take(8), onOpenBook, onMore, listSpec)
    }
}

@Composable
fun BookstoreDynamicTab(
    tab: HomeConfigTab?,
    tabs: List<HomeConfigTab>,
    searchText: String,
    onSearchTextChange: (String) -> Unit,
    selectedTabKey: String,
    onTabSelected: (String) -> Unit,
    fallbackBooks: List<Any>,
    booksBySection: Map<String, List<Any>>,
    contentError: String?,
    onOpenBook: (Any) -> Unit,
    onOpenMore: (HomeConfigSection, String) -> Unit,
    onRefreshSection: (HomeConfigSection) -> Unit,
    onSectionShown: (HomeConfigSection) -> Unit,
    listSpec: BookstoreLayoutSpec
) {
    // A missing tab draws nothing.
    if (tab == null) return
    // The recommend tab puts the header inside the scrolling list. Its sections get no books of
    // their own, so they always draw from the fallback pool. With no more keys, no more action is
    // offered. Shown and refresh callbacks do nothing, and the error banner is not drawn.
    if (tab.key == "recommend") {
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(bottom = listSpec.bottomPadding)
        ) {
            item {
                BookstoreHeader(
                    searchText,
                    onSearchTextChange,
                    tab.searchHint,
                    tabs,
                    selectedTabKey,
                    onTabSelected,
                    listSpec
                )
            }
            // This set is new each time the list content is built, so books are only kept unique
            // across the sections of one build.
            val shownIds = mutableSetOf<String>()
            items(tab.sections) { section ->
                BookstoreDynamicSection(
                    section = section,
                    books = emptyList(),
                    fallbackBooks = fallbackBooks,
                    shownIds = shownIds,
                    moreKeys = emptySet(),
                    onOpenBook = onOpenBook,
                    onOpenMore = onOpenMore,
                    onSectionShown = {},
                    onRefreshSection = {},
                    listSpec = listSpec
                )
            }
        }
    } else {
        // Other tabs keep the header and the error banner fixed above the scrolling sections.
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            BookstoreHeader(
                searchText,
                onSearchTextChange,
                tab.searchHint,
                tabs,
                selectedTabKey,
                onTabSelected,
                listSpec
            )
            if (contentError != null) BookstoreErrorBanner(contentError)
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(
                    listSpec.horizontalPadding,
                    listSpec.top,
                    listSpec.horizontalPadding,
                    listSpec.bottomPadding
                )
            ) {
                // A section with no entry under its id in booksBySection gets an empty list and
                // falls back to the shared pool.
                val shownIds = mutableSetOf<String>()
                items(tab.sections) { section ->
                    BookstoreDynamicSection(
                        section = section,
                        books = booksBySection[section.id].orEmpty(),
                        fallbackBooks = fallbackBooks,
                        shownIds = shownIds,
                        moreKeys = booksBySection.keys,
                        onOpenBook = onOpenBook,
                        onOpenMore = onOpenMore,
                        onSectionShown = onSectionShown,
                        onRefreshSection = onRefreshSection,
                        listSpec = listSpec
                    )
                }
            }
        }
    }
}

@Composable
fun BookstoreEmptyState() {
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = "没有找到相关内容",
            modifier = Modifier.padding(24.dp),
            color = Color(0xFF777777),
            fontSize = 14.sp
        )
    }
}
