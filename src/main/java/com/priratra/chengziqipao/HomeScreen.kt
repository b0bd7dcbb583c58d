/*
 * Builds the home screen: a search field, a scrolling row of category tabs and a body that shows
 * loading, error, search results, a banner-and-sections page for the recommend tab, or a paged
 * three-column grid for the other tabs. HomeScreen owns every piece of state and fetches through
 * BookRepository in LaunchedEffect blocks keyed by the selected tab, the search text, or run once
 * on entry. The child composables only draw and report taps back through callbacks. Paging runs in
 * a loop: the grid footer calls onLoadMore, HomeScreen appends the next page, and the larger list
 * re-triggers the footer while it is still in view. Cached repository results seed the first tab
 * and the sections, so they can appear before any request finishes.
 */
package com.priratra.chengziqipao

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.foundation.text.BasicTextField
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Tab labels in display order. The first label is the default tab and is also the only one that
 * gets the sectioned layout.
 */
internal val categoryNames = listOf("推荐", "新书", "男频", "女频", "广播剧", "小说", "相声评书", "有声小说", "悬疑惊悚")
/**
 * Maps a tab label to the category key sent to the repository. Every lookup falls back to
 * "recommend" when a label is absent.
 */
internal val categoryKeys = mapOf(
    "推荐" to "recommend",
    "更新" to "update",
    "新书" to "new",
    "男频" to "male",
    "女频" to "female",
    "广播剧" to "radio",
    "小说" to "fiction",
    "相声评书" to "storytelling",
    "有声小说" to "audiobook",
    "悬疑惊悚" to "suspense"
)

/**
 * Sections on the recommend tab. The title is shown as the heading, keys the loaded map and is
 * passed to onOpenSection; the tab value is the category requested.
 */
internal val sectionTabs = listOf(
    HomeSectionSpec("主编力荐", "recommend"),
    HomeSectionSpec("男生最爱", "male"),
    HomeSectionSpec("女生心选", "female"),
    HomeSectionSpec("诡案疑云", "suspense"),
    HomeSectionSpec("相声评书", "storytelling"),
    HomeSectionSpec("历史文化", "history")
)

/**
 * All navigation and analytics leave through the callbacks and tracker; the screen itself only
 * reads from repository.
 */
@Composable
fun HomeScreen(
    repository: BookRepository,
    onOpenBook: (BookSummary) -> Unit,
    onSearchArtist: (BookSummary) -> Unit,
    onSearchSection: (String, List<BookSummary>) -> Unit,
    onGoSearch: (String) -> Unit,
    tracker: EventTracker
) {
    // Holds the tab label, not its key; the key is looked up from categoryKeys at each load.
    var selectedTab by remember { mutableStateOf(categoryNames.first()) }
    // Start from whatever the repository already holds for the first tab
    var books by remember {
        // Reads the cache with the same page size and key as the first-tab load. A null cache
        // gives an empty list, which then turns on the loading screen through loadingList.
        mutableStateOf<List<BookSummary>>(
            repository.getCachedAudioBooks(30, categoryKeys[categoryNames.first()])?.items ?: emptyList()
        )
    }
    // Last page number appended for the current tab; the next request asks for page + 1.
    var page by remember { mutableStateOf(1) }
    // Passed to HomeContent as compact. It decides whether the grid has a paging footer at all, so
    // once it is false, paging stops for the tab.
    var hasMore by remember { mutableStateOf(true) }
    // True only while a next-page request runs. It keeps the footer from starting a second request
    // and drives its spinner.
    var loading by remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    // Starts false when the cache supplied a list, so cached books render at once instead of a
    // loading screen.
    var loadingList by remember { mutableStateOf(books.isEmpty()) }
    var error by remember { mutableStateOf<String?>(null) }
    // Raw text from the header; searching starts only at two or more characters after trimming.
    var search by remember { mutableStateOf("") }
    var searchedHomeBooks by remember { mutableStateOf<List<BookSummary>>(emptyList()) }
    var isHomeSearching by remember { mutableStateOf(false) }
    // Pool for the "今日推荐" module. There is no cache read here, so the module is empty until the
    // request below returns.
    var sampledSections by remember { mutableStateOf<List<BookSummary>>(emptyList()) }

    // Runs once per entry into composition. Any failure leaves the pool empty rather than setting
    // error.
    LaunchedEffect(Unit) {
        sampledSections = try {
            repository.loadAudioBooks(pageSize = 30, category = "recommend").items
        } catch (_: Throwable) {
            emptyList()
        }
    }

    // Sections that are already cached, keyed by their title
    var sampledCategorySections by remember {
        mutableStateOf<Map<String, List<BookSummary>>>(
            sectionTabs.mapNotNull { tab ->
                repository.getCachedAudioBooks(30, tab.tab)?.items?.let { tab.title to it }
            }.toMap()
        )
    }
    // True when at least one section has no cache entry. For example, 4 of 6 cached gives 4 < 6,
    // so the recommend tab waits on its loading screen; with all 6 cached it renders at once.
    var sectionLoading by remember { mutableStateOf(sampledCategorySections.size < sectionTabs.size) }

    // Restarts on every tab change, cancelling the previous first-page load (which then stops
    // without touching the state). It resets page and loading so the footer can page from 2
    // again. Tabs missing from categoryKeys load "recommend". The first load keeps a cached list
    // on screen; a tab change shows the loading screen.
    var firstLoad by remember { mutableStateOf(true) }
    LaunchedEffect(selectedTab) {
        if (!firstLoad) loadingList = true
        firstLoad = false
        error = null
        page = 1
        // Replaces the list instead of appending, since a new tab always starts from page 1.
        books = try {
            repository.loadAudioBooks(pageSize = 30, category = categoryKeys[selectedTab] ?: "recommend").items
        } catch (c: CancellationException) {
            throw c
        } catch (t: Throwable) {
            error = t.message ?: "真实数据读取失败"
            emptyList()
        }
        // A first page with rows enables the footer, which then asks for page 2. An empty or
        // failed first page leaves no footer.
        hasMore = books.isNotEmpty()
        // A next-page coroutine that finds the tab changed returns before clearing loading, so
        // clearing it here keeps the footer usable on the new tab.
        loading = false
        loadingList = false
    }

    LaunchedEffect(Unit) {
        // Cached sections stay on screen while the fresh ones load.
        sectionLoading = sampledCategorySections.size < sectionTabs.size
        // Requests the sections one after another, 8 books each. The map is assigned only after
        // all of them finish, so fresh sections replace the cached ones together. A failing
        // section becomes an empty list under its own title without affecting the others.
        sampledCategorySections = sectionTabs.associate { tab ->
            tab.title to try {
                repository.loadAudioBooks(pageSize = 8, category = tab.tab).items
            } catch (_: Throwable) {
                emptyList()
            }
        }
        sectionLoading = false
    }

    // Each change to the text restarts this block and cancels a pending delay, which debounces the
    // search. For example, typing "ab" and then "abc" within 260 ms searches only "abc".
    LaunchedEffect(search) {
        // Below two trimmed characters, earlier results are cleared so they do not reappear when
        // the text grows again.
        if (search.trim().length < 2) {
            searchedHomeBooks = emptyList()
            isHomeSearching = false
            return@LaunchedEffect
        }
        isHomeSearching = true
        delay(260)
        // A failed search looks the same as no matches.
        searchedHomeBooks = try { repository.searchBooks(search.trim(), 1, 30).items } catch (_: Throwable) { emptyList() }
        isHomeSearching = false
    }

    Column(modifier = Modifier.fillMaxSize().background(Color.White)) {
        // Every text change updates the state and is reported to the tracker before the debounce.
        HomeHeader(search) { search = it; tracker.onSearchChanged(it) }
        // Selecting a tab restarts the first-page load through the effect keyed on selectedTab.
        HorizontalCategoryTabs(selectedTab) { selectedTab = it; tracker.onTabSelected(it) }
        if (error != null) {
            Text(error ?: "", modifier = Modifier.fillMaxWidth().background(Color(0xFFFFF6D8)).padding(horizontal = 18.dp, vertical = 7.dp), color = Color(0xFF715A00), fontSize = 12.sp)
        }
        when {
            // The order of these branches sets priority. On the recommend tab, unfinished sections
            // hide everything below, even an active search, and an error hides search results.
            selectedTab == categoryNames.first() && sectionLoading -> LoadingState("正在准备首页内容")
            isHomeSearching -> LoadingState("正在搜索")
            loadingList -> LoadingState("正在读取云端听书数据")
            error != null -> EmptyState("暂时无法读取真实数据")
            // Reached only after the debounced search has finished, so the results shown match the
            // current text.
            search.trim().length >= 2 -> HomeSearchResults(searchedHomeBooks, onOpenBook)
            else -> HomeContent(
                tab = selectedTab,
                books = books,
                sectionBooks = sampledCategorySections,
                smartPool = sampledSections,
                onOpenBook = onOpenBook,
                onSearchArtist = onSearchArtist,
                onSearchSection = onSearchSection,
                onOpenSection = onGoSearch,
                compact = hasMore,
                loadingMore = loading,
                onLoadMore = {
                    if (hasMore && !loading) {
                        // The guard is checked before launch, but loading is only set inside the
                        // coroutine. A failed request is treated like an empty page, so an error
                        // ends paging for this tab. page advances only when rows actually arrive,
                        // and a page that arrives after a tab change is dropped.
                        scope.launch {
                            // Captured before the request so a tab change during it can be
                            // detected afterwards.
                            val tab = selectedTab
                            loading = true
                            val more = try {
                                // page is read when the call is made. For example, with page = 1
                                // this requests page 2 with 30 rows, and page becomes 2 only if
                                // rows come back.
                                repository.loadAudioBooks(page + 1, 30, categoryKeys[tab] ?: "recommend").items
                            } catch (_: Throwable) {
                                emptyList()
                            }
                            if (tab != selectedTab) return@launch
                            if (more.isEmpty()) {
                                hasMore = false
                            } else {
                                page += 1
                                books = books + more
                            }
                            loading = false
                        }
                    }
                }
            )
        }
    }
}

@Composable
internal fun HomeHeader(
    search: String,
    onSearchChange: (String) -> Unit
) {
    // remember has no key, so a later change to search from the caller does not reset the field.
    // The cursor starts at the end of the initial text.
    var editingSearch by remember { mutableStateOf(TextFieldValue(search, selection = TextRange(search.length))) }
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 18.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        Box(
            modifier = Modifier
                .weight(1f)
                .height(42.dp)
                .clip(RoundedCornerShape(21.dp))
                .background(Color(0xFFF4F4F4))
                .padding(horizontal = 14.dp),
            contentAlignment = Alignment.CenterStart
        ) {
            BasicTextField(
                value = editingSearch,
                onValueChange = {
                    val changed = it.text != editingSearch.text
                    editingSearch = it
                    if (changed) onSearchChange(it.text)
                },
                textStyle = TextStyle(color = Color(0xFF222222), fontSize = 14.sp),
                modifier = Modifier.fillMaxWidth(),
                singleLine = true,
                decorationBox = { innerTextField ->
                    Box(contentAlignment = Alignment.CenterStart) {
                        // The placeholder is drawn under the inner field only while the text is
                        // empty.
                        if (editingSearch.text.isEmpty()) {
                            Text("搜索", color = Color(0xFF777777), fontSize = 14.sp)
                        }
                        innerTextField()
                    }
                }
            )
        }
        Spacer(Modifier.width(14.dp))
        // Decorative glyph only; it has no click handler.
        Text("⌕", color = Color(0xFF222222), fontSize = 30.sp)
    }
}

@Composable
internal fun HorizontalCategoryTabs(current: String, onSelect: (String) -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .horizontalScroll(rememberScrollState())
            .padding(horizontal = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        categoryNames.forEach { tab ->
            val active = tab == current
            Text(
                tab,
                modifier = Modifier
                    .clickable { onSelect(tab) }
                    .padding(horizontal = 10.dp, vertical = 10.dp),
                fontSize = (if (active) 25 else 20).sp,
                fontWeight = if (active) FontWeight.Black else FontWeight.Medium,
                color = Color(if (active) 0xFF222222 else 0xFF666666)
            )
        }
    }
}

@Composable
internal fun HomeContent(
    tab: String,
    books: List<BookSummary>,
    sectionBooks: Map<String, List<BookSummary>>,
    smartPool: List<BookSummary>,
    onOpenBook: (BookSummary) -> Unit,
    onSearchArtist: (BookSummary) -> Unit,
    onSearchSection: (String, List<BookSummary>) -> Unit,
    onOpenSection: (String) -> Unit,
    compact: Boolean,
    loadingMore: Boolean,
    onLoadMore: () -> Unit
) {
    // An empty list shows the empty state even on the recommend tab, which hides its banner and
    // sections as well.
    if (books.isEmpty()) {
        EmptyState("没有找到相关内容")
        return
    }
    // Compared against the literal label, which equals categoryNames.first(). Only non-recommend
    // tabs get the paging grid, so the recommend tab never calls onLoadMore.
    if (tab != "推荐") {
        BookGallery(books, onOpenBook, compact, loadingMore, onLoadMore)
        return
    }

    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(bottom = 20.dp)
    ) {
        item {
            // The banner receives the whole first page and builds its pages from the first four
            // entries.
            Banner(banners = books, onOpenBook = onOpenBook)
        }
        item {
            // "更多" here hands over the pool itself, while the category sections below pass only
            // their title to onOpenSection.
            SectionModule(
                title = "今日推荐",
                books = smartPool,
                onMore = { onSearchSection("今日推荐", smartPool) },
                onOpenBook = onOpenBook,
                onOpenArtist = onSearchArtist
            )
        }
        // One lazy item per map entry, in the map's order. An empty section still shows its title
        // row.
        sectionBooks.forEach { (title, sectionList) ->
            item {
                SectionModule(
                    title = title,
                    books = sectionList,
                    onMore = { onOpenSection(title) },
                    onOpenBook = onOpenBook,
                    onOpenArtist = onSearchArtist
                )
            }
        }
    }
}

@Composable
private fun BookGallery(
    books: List<BookSummary>,
    onOpenBook: (BookSummary) -> Unit,
    compact: Boolean,
    loadingMore: Boolean,
    onLoadMore: () -> Unit
) {
    // Fixed three columns regardless of screen width.
    LazyVerticalGrid(
        columns = GridCells.Fixed(3),
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(horizontal = 18.dp, vertical = 14.dp),
        verticalArrangement = Arrangement.spacedBy(18.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        items(books) { item ->
            BookGridItem(
                book = item,
                modifier = Modifier,
                onOpen = onOpenBook,
                onOpenArtist = onOpenBook
            )
        }
        // Footer that asks for the next page once it comes into view
        if (compact) {
            item(span = { GridItemSpan(maxLineSpan) }) {
                // Runs when the lazy grid composes the footer, meaning it has scrolled near view,
                // and again whenever the row count changes while the footer stays composed. For
                // example, 30 rows with the footer visible request page 2; after the list grows to
                // 60, a still-visible footer requests page 3.
                LaunchedEffect(books.size) {
                    // loadingMore is read as it was at this composition; onLoadMore repeats its
                    // own check on the screen's state.
                    if (!loadingMore) onLoadMore()
                }
                Box(
                    modifier = Modifier.fillMaxWidth().padding(vertical = 12.dp),
                    contentAlignment = Alignment.Center
                ) {
                    if (loadingMore) {
                        CircularProgressIndicator(modifier = Modifier.size(22.dp), color = Color(0xFFE9B91F))
                    }
                }
            }
        }
    }
}

@Composable
internal fun Banner(banners: List<BookSummary>, onOpenBook: (BookSummary) -> Unit) {
    if (banners.isEmpty()) return
    // Always builds four pages by cycling through the input. For example, 3 books give indices 0,
    // 1, 2, 0, and 1 book repeats four times.
    val repeatedBanners = List(4) { index -> banners[index % banners.size] }
    val state = rememberPagerState(pageCount = { repeatedBanners.size })
    val ids = repeatedBanners.map { it.id }
    // Keyed on the page ids, so a new banner list restarts the timer. Since the size is always 4,
    // the loop runs until the effect is cancelled.
    LaunchedEffect(ids) {
        while (repeatedBanners.size > 1) {
            delay(3800)
            // Jumps without animation and wraps from the last page back to 0.
            state.scrollToPage((state.currentPage + 1) % repeatedBanners.size)
        }
    }

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 12.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        HorizontalPager(
            state = state,
            contentPadding = PaddingValues(horizontal = 18.dp),
            pageSpacing = 10.dp
        ) { index ->
            val book = repeatedBanners[index]
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(150.dp)
                    .clip(RoundedCornerShape(8.dp))
                    .clickable { onOpenBook(book) },
                contentAlignment = Alignment.BottomStart
            ) {
                BookCover(summary = book, modifier = Modifier.fillMaxSize())
                Column(
                    modifier = Modifier
                        .align(Alignment.BottomStart)
                        .padding(16.dp)
                ) {
                    Text(book.title, color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.Black, maxLines = 2, overflow = TextOverflow.Ellipsis)
                    Spacer(Modifier.height(5.dp))
                    Text("${book.categoryName.orEmpty()} · ${book.author.orEmpty()}", color = Color.White.copy(alpha = 0.82f), fontSize = 12.sp)
                }
            }
        }
        Spacer(Modifier.height(8.dp))
        Row(
            modifier = Modifier.align(Alignment.CenterHorizontally),
            horizontalArrangement = Arrangement.spacedBy(6.dp)
        ) {
            // One dot per page, always four, even when fewer distinct books repeat.
            repeatedBanners.indices.forEach { index ->
                Box(
                    modifier = Modifier
                        .size((if (index == state.currentPage) 7 else 5).dp)
                        .clip(CircleShape)
                        .background(Color(if (index == state.currentPage) 0xFF222222 else 0xFFD0D0D0))
                )
            }
        }
    }
}

@Composable
fun SectionModule(
    title: String,
    books: List<BookSummary>,
    onMore: () -> Unit,
    onOpenBook: (BookSummary) -> Unit,
    onOpenArtist: (BookSummary) -> Unit
) {
    Column(modifier = Modifier.fillMaxWidth().padding(horizontal = 18.dp, vertical = 12.dp)) {
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
            Text(title, color = Color(0xFF222222), fontSize = 20.sp, fontWeight = FontWeight.Black)
            Text("更多 >", modifier = Modifier.clickable(onClick = onMore), color = Color(0xFF777777), fontSize = 13.sp)
        }
        Spacer(Modifier.height(12.dp))
        // Lays out rows of three; for example, 8 books give rows of 3, 3 and 2.
        books.chunked(3).forEach { row ->
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
                row.forEach { book ->
                    BookGridItem(
                        book = book,
                        modifier = Modifier.weight(1f),
                        onOpen = onOpenBook,
                        onOpenArtist = onOpenArtist
                    )
                }
                // Fills a short last row with weighted spacers so its items keep one-third width
                // instead of stretching.
                repeat(3 - row.size) { Spacer(Modifier.weight(1f)) }
            }
            Spacer(Modifier.height(14.dp))
        }
    }
}

@Composable
fun BookGridItem(book: BookSummary, modifier: Modifier, onOpen: (BookSummary) -> Unit, onOpenArtist: (BookSummary) -> Unit) {
    Column(modifier = modifier.clickable { onOpen(book) }) {
        // A width-to-height ratio of 0.76 makes every cover taller than it is wide.
        BookCover(summary = book, modifier = Modifier.fillMaxWidth().aspectRatio(0.76f))
        Spacer(Modifier.height(7.dp))
        Text(book.title, fontSize = 14.sp, fontWeight = FontWeight.SemiBold, maxLines = 2, overflow = TextOverflow.Ellipsis)
        // Shows the author, else a prompt. Tapping this line calls onOpenArtist
        // instead of the column's onOpen.
        Text(
            book.author ?: "点击收听",
            modifier = Modifier.clickable { onOpenArtist(book) },
            color = Color(0xFF777777),
            fontSize = 12.sp,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
    }
}

@Composable
private fun HomeSearchResults(books: List<BookSummary>, onOpenBook: (BookSummary) -> Unit) {
    // A single-column list of full-width grid items; tapping the author line also opens the book.
    if (books.isEmpty()) EmptyState("没有找到相关内容") else {
        LazyColumn(modifier = Modifier.fillMaxSize(), contentPadding = PaddingValues(horizontal = 18.dp, vertical = 8.dp)) {
            // Ids are used as lazy keys, and LazyColumn requires them to be distinct within the
            // list.
            items(books, key = { it.id }) { book -> BookGridItem(book, Modifier, onOpenBook, onOpenBook) }
        }
    }
}

@Composable
internal fun EmptyState(text: String) {
    // Fills all the space it is given and centres the message, so it replaces the whole body area.
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        Text(text, modifier = Modifier.padding(24.dp), color = Color(0xFF777777))
    }
}

@Composable
internal fun LoadingState(text: String) {
    // Centres a spinner above the message, filling the body area like EmptyState.
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        Column(horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.Top) {
            CircularProgressIndicator(modifier = Modifier.size(30.dp), color = Color(0xFFE9B91F))
            Spacer(Modifier.height(12.dp))
            Text(text, color = Color(0xFF777777))
        }
    }
}
