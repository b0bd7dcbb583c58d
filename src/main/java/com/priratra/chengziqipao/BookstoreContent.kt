/*
 * Drives the bookstore tab. BookstoreScreen holds the remembered state, loads the home config tabs
 * and the selected tab's books, and runs searches; it then hands everything to BookstoreContent,
 * which picks one of three views. A non-blank query shows search results, an empty category that
 * has finished loading shows the empty state, and otherwise the dynamic tab renders the category's
 * books. loadCategoryBooks fills the shared book list first from the repository cache or the novel
 * pool and then from the network, and records which category the list belongs to so
 * BookstoreContent can check that it matches the tab on screen.
 */
package com.priratra.chengziqipao

import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.priratra.chengziqipao.utils.UserBehaviorTracker.BehaviorModule
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
internal fun BookstoreContent(
    category: String,
    repository: BookRepository,
    tab: HomeConfigTab,
    tabs: List<HomeConfigTab>,
    onBookClick: (BookSummary) -> Unit,
    onTabSelected: (Int, HomeConfigTab) -> Unit,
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
    scope: CoroutineScope,
    onOpenList: (String, String) -> Unit,
) {
    BoxWithConstraints {
        // A screen counts as compact if it is either short or narrow; for example, 800dp tall by
        // 360dp wide is compact because of its width.
        val isCompact = maxHeight < 760.dp || maxWidth < 380.dp
        // Header height scales with the available height but is clamped: at a compact height of
        // 700dp, 0.52 gives 364dp, which is raised to the 390dp minimum; at a regular height of
        // 1200dp, 0.50 gives 600dp, which is cut to 540dp.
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
        // The shared list is used only when it was loaded for this same category; otherwise the
        // repository cache is read directly, and a cache miss gives an empty list rather than
        // another tab's books.
        val categoryBooksForCurrent = if (selectedCategory.value == category) {
            categoryBooks.value
        } else {
            // The recommend key is sent as a tab and every other key as a genre, with the same
            // split and pageSize that loadCategoryBooks uses.
            val isRecommend = category == "recommend"
            repository.findCachedBooks(
                pageSize = 30,
                genre = if (isRecommend) null else category,
                tab = if (isRecommend) category else null,
            )?.items ?: emptyList()
        }
        val visibleCategoryBooks = categoryBooksForCurrent.distinctSorted()

        // Any non-blank query switches the whole screen to search mode in place of the tab view;
        // whitespace-only text counts as empty, which matches the trim in BookstoreScreen's search
        // effect.
        if (query.value.trim().length >= 1) {
            BookstoreSearchBox(
                query = query.value,
                onQueryChange = { query.value = it },
                hint = initialQuery.value,
                params = layout
            )
            Column(modifier = Modifier.padding(top = if (isCompact) 116.dp else 126.dp)) {
                // The inline spinner shows only while a search runs and there is nothing to show
                // yet; during a later search the previous results stay visible.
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
            // This needs currentResults as well as an empty list, so an empty list before any load
            // has finished falls through to the tab view instead.
            BookstoreEmptyState()
        } else {
            // The tab view reports a selection as a tab key, which is mapped back to its index in
            // tabs; a key that is not in tabs is dropped without calling onTabSelected. A "more"
            // action on a section opens its title and apiUrl through onOpenList.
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
                onOpenMore = { section, _ -> onOpenList(section.title, section.apiUrl) },
                onRefreshSection = {},
                onSectionShown = {},
                listSpec = layout
            )
        }
    }
}

/**
 * The bookstore tab: the server's home config tabs, the selected tab's books (loadCategoryBooks)
 * and the search box's results; a nav item's list (its label and apiUrl) opens through [onOpenList].
 */
@Composable
fun BookstoreScreen(repository: BookRepository, onBookClick: (BookSummary) -> Unit, tracker: EventTracker, onOpenList: (String, String) -> Unit) {
    // Tabs start from the cached home config so the screen can draw before the network answers;
    // the fresh config below replaces them only when it has tabs, so a failed or empty response
    // keeps the cached ones.
    var tabs by remember { mutableStateOf(repository.getCachedHomeConfig()?.tabs.orEmpty()) }
    var index by remember { mutableStateOf(0) }
    val label = remember { mutableStateOf<String?>(null) }
    val error = remember { mutableStateOf<String?>(null) }
    val submitting = remember { mutableStateOf(false) }
    val cachedCategory = remember { mutableStateOf<String?>(null) }
    val books = remember { mutableStateOf(emptyList<BookSummary>()) }
    val loading = remember { mutableStateOf(false) }
    val loaded = remember { mutableStateOf(false) }
    val query = remember { mutableStateOf("") }
    val searching = remember { mutableStateOf(false) }
    val results = remember { mutableStateOf(emptyList<BookSummary>()) }
    LaunchedEffect(Unit) { runCatching { repository.getHomeConfig(true) }.onSuccess { if (it.tabs.isNotEmpty()) tabs = it.tabs } }
    // With no tabs, or with an index past the end, nothing is drawn and the effects below do not
    // start until tabs arrive.
    val tab = tabs.getOrNull(index) ?: return
    // Keyed on the tab key, so switching tabs cancels the previous tab's load and starts a new
    // one; the title is stored first because loadCategoryBooks picks its tracking event from it.
    LaunchedEffect(tab.key) {
        label.value = tab.title
        loadCategoryBooks(tracker, tab.key, repository, label, error, submitting, cachedCategory, books, loading)
        loaded.value = true
    }
    // The hero opens a "book" banner's book: its targetId among the tab's books, else the catalogue's.
    LaunchedEffect(tab.banner) {
        // Only a book banner with no book attached is resolved; once a book is set, the updated
        // banner no longer matches, so the rerun effect returns without fetching again.
        val banner = tab.banner?.takeIf { it.targetType == "book" && it.book == null } ?: return@LaunchedEffect
        val id = banner.targetId ?: return@LaunchedEffect
        // The loaded list is searched first, and the detail is fetched only on a miss; a failed
        // fetch leaves the banner unchanged.
        val book = books.value.firstOrNull { it.id == id } ?: runCatching { repository.getBookDetail(id).toSummary() }.getOrNull()
        // The tabs list is rebuilt with a copied tab so the state change is observed; only the tab
        // with the current key gets the banner.
        if (book != null) tabs = tabs.map { if (it.key == tab.key) it.copy(banner = banner.copy(book = book)) else it }
    }
    // Each query change restarts this effect and cancels the running search, so results come from
    // the latest text; a failed search shows an empty list.
    LaunchedEffect(query.value) {
        val text = query.value.trim()
        if (text.isEmpty()) {
            results.value = emptyList()
            return@LaunchedEffect
        }
        searching.value = true
        results.value = runCatching { repository.searchBooks(text, 1, 30).items }.getOrDefault(emptyList())
        searching.value = false
    }
    // Arguments are positional: loaded fills currentResults, and the hint and selected id are
    // remembered per tab key, so they reset to the new tab's values when the tab changes.
    BookstoreContent(
        tab.key, repository, tab, tabs, onBookClick, { i, _ -> index = i }, cachedCategory, books,
        query, remember(tab.key) { mutableStateOf(tab.searchHint) }, searching, results, loaded,
        remember { mutableStateOf(emptyMap()) }, remember(tab.key) { mutableStateOf(tab.key) }, error, rememberCoroutineScope(),
        onOpenList,
    )
}

/**
 * Receives the tab's title in selectedTab, while the tab key in category decides what is loaded.
 */
suspend fun loadCategoryBooks(
    tracker: EventTracker,
    category: String,
    repository: BookRepository,
    selectedTab: MutableState<String?>,
    bookstoreError: MutableState<String?>,
    isSubmitting: MutableState<Boolean>,
    cachedCategory: MutableState<String?>,
    categoryBooks: MutableState<List<BookSummary>>,
    isLoading: MutableState<Boolean>,
) {
    // Five fixed tab titles map to their own page events; any other title, or null, is tracked as
    // NOVEL_STORE.
    val storeCategory = when (selectedTab.value) {
        "女生" -> PageEvent.NOVEL_GIRL
        "完结" -> PageEvent.NOVEL_RANKING
        "推荐" -> PageEvent.NOVEL_TODAY_RECOMMEND
        "新书" -> PageEvent.NOVEL_PUBLISH
        "男生" -> PageEvent.NOVEL_BOY
        else -> PageEvent.NOVEL_STORE
    }
    tracker.trackStoreEvent(
        storeCategory,
        BehaviorModule.STORE,
        selectedTab.value,
        "书城分类",
    )
    // The previous error is cleared before anything else, so a successful reload removes an old
    // message.
    bookstoreError.value = null
    val categoryId = category.takeIf { it != "recommend" }
    val recommendId = category.takeIf { it == "recommend" }

    // Skips the reload when a submission is flagged and the shared list already holds books for
    // this category; both flags are cleared on that path as well.
    if (isSubmitting.value && cachedCategory.value == category && categoryBooks.value.isNotEmpty()) {
        isSubmitting.value = false
        isLoading.value = false
        return
    }
    isSubmitting.value = false

    val cached = repository.findCachedBooks(
        pageSize = 30,
        genre = categoryId,
        tab = recommendId,
    )
    // A cache hit shows at once without a spinner. On a miss, the general novel pool is shown as a
    // placeholder, and the spinner appears only if the pool is empty too.
    if (cached != null) {
        categoryBooks.value = cached.items
        cachedCategory.value = category
        isLoading.value = false
    } else {
        categoryBooks.value = repository.getCachedNovelPool()
        cachedCategory.value = category
        isLoading.value = categoryBooks.value.isEmpty()
    }

    // The network load follows every cache read and replaces the list; on failure the cached or
    // pool books stay and only the error text is set.
    runCatching {
        repository.loadNovelBooks(
            pageSize = 30,
            genre = categoryId,
            tab = recommendId,
        )
    }.onSuccess { result ->
        categoryBooks.value = result.items
        cachedCategory.value = category
    }.onFailure {
        bookstoreError.value = "书城内容暂时加载失败"
    }
    // Cleared after both outcomes, because runCatching catches the failure instead of leaving the
    // function.
    isLoading.value = false
}
