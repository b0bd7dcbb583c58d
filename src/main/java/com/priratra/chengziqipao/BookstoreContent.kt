package com.priratra.chengziqipao

import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Shows one of three bodies: search results when the trimmed query is non-empty, an empty state,
 * or the dynamic tab content.
 */
@Composable
internal fun BookstoreContent(
    category: String,
    repository: BookRepository,
    tab: HomeConfigTab,
    tabs: List<HomeConfigTab>,
    onBookClick: (BookSummary) -> Unit,
    onTabSelected: (Int, HomeConfigTab) -> Unit,
    onSearch: (String) -> Unit,
    selectedCategory: MutableState<String?>,
    categoryBooks: MutableState<List<BookSummary>>,
    query: MutableState<String>,
    initialQuery: MutableState<String>,
    isSearching: MutableState<Boolean>,
    searchResults: State<List<BookSummary>>,
    currentResults: MutableState<Boolean>,
    categoryTitleById: MutableState<Map<String, String>>,
    selectedId: MutableState<String?>,
    loadError: MutableState<String?>,
    scope: CoroutineScope
) {
    BoxWithConstraints {
        val isCompact = maxHeight < 760.dp || maxWidth < 380.dp
        // Sizes scale with the available height. For a non-compact 800dp-tall box, the hero is 800
        // × 0.50 = 400dp, inside 390..540. For a compact 700dp box, 700 × 0.52 = 364dp, raised to
        // the 390dp floor.
        val layout = BookstoreLayoutSpec(
            compact = isCompact,
            horizontalPadding = if (isCompact) 18.dp else 22.dp,
            top = if (isCompact) 46.dp else 52.dp,
            padding = if (isCompact) 14 else 16,
            searchHeight = if (isCompact) 70.dp else 76.dp,
            headerHeight = (maxHeight * if (isCompact) 0.52f else 0.50f).coerceIn(390.dp, if (isCompact) 505.dp else 540.dp),
            heroTitleTop = if (isCompact) (-36).dp else (-54).dp,
            heroTextPadding = (maxHeight * if (isCompact) 0.17f else 0.16f).coerceIn(108.dp, 148.dp),
            contentPadding = if (isCompact) 16.dp else 20.dp,
            spacing = if (isCompact) 12.dp else 16.dp,
            bottomPadding = if (isCompact) 28.dp else 42.dp
        )
        // The in-memory list is used only when it belongs to this category. Otherwise the cache is
        // read, and a cache miss yields an empty list.
        val categoryBooksForCurrent = if (selectedCategory.value == category) {
            categoryBooks.value
        } else {
            // "recommend" is passed as ad with no homeCategoryId; every other category goes the
            // opposite way.
            val isRecommend = category == "recommend"
            repository.findCachedBooks(
                pageSize = 30,
                genre = if (isRecommend) null else category,
                tab = if (isRecommend) category else null,
            )?.items ?: emptyList()
        }
        val visibleCategoryBooks = categoryBooksForCurrent.distinctSorted()

        // Trimming keeps a whitespace-only query out of search mode.
        if (query.value.trim().length >= 1) {
            BookstoreSearchBox(
                query = query.value,
                onQueryChange = { query.value = it },
                hint = initialQuery.value,
                params = layout
            )
            // The top padding leaves room for the search box drawn above the results.
            Column(modifier = Modifier.padding(top = if (isCompact) 116.dp else 126.dp)) {
                // The loader appears only while nothing is shown yet, so earlier results stay
                // visible during a new search.
                if (isSearching.value && searchResults.value.isEmpty()) {
                    BookstoreSearchInlineLoading(params = layout)
                } else {
                    BookstoreTwoColumnGrid(
                        books = searchResults.value,
                        onBookClick = onBookClick,
                        layout = layout
                    )
                }
            }
        } else if (currentResults.value && visibleCategoryBooks.isEmpty()) {
            // The empty state needs both the currentResults flag and an empty prepared list; an
            // empty list alone still shows the tab.
            BookstoreEmptyState()
        } else {
            BookstoreDynamicTab(
                tab = tab,
                tabs = tabs,
                searchText = query.value,
                onSearchTextChange = { query.value = it },
                selectedTabKey = selectedId.value ?: tab.key,
                onTabSelected = { key -> tabs.indexOfFirst { it.key == key }.takeIf { it >= 0 }?.let { onTabSelected(it, tabs[it]) } },
                fallbackBooks = visibleCategoryBooks,
                booksBySection = emptyMap(),
                contentError = loadError.value,
                onOpenBook = { (it as? BookSummary)?.let(onBookClick) },
                onOpenMore = { section, _ -> onSearch(section.title) },
                onRefreshSection = {},
                onSectionShown = {},
                listSpec = layout
            )
        }
    }
}
