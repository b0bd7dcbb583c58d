/*
 * Holds the bookstore's static tab configuration, the Compose pieces that draw the bookstore home
 * and search screens, and the pure helpers they rely on. BookstoreDynamicTab is the top of the
 * configured path. It builds a header from BookstoreDynamicHero, which layers the banner,
 * BookstoreDynamicChrome (search box and tab row) and an icon nav, then renders each
 * HomeConfigSection through BookstoreDynamicSection. That function calls pickUnique with a set of
 * dedupKey strings shared by every section of the list, records what it showed, and dispatches on
 * the section style to the ranking, weekly, two-column or four-column layouts. Nav rows hand out
 * row-unique keys through uniqueName, which bumps or appends a page query parameter via
 * incrementPage. Several top-level and object fields are plain mutable or lateinit values rather
 * than Compose state, and the lateinit ones throw if read before they are assigned.
 */
package com.priratra.chengziqipao

import androidx.compose.foundation.background
import androidx.compose.foundation.border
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
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.AutoStories
import androidx.compose.material.icons.rounded.Bookmarks
import androidx.compose.material.icons.rounded.LibraryBooks
import androidx.compose.material.icons.rounded.LocalLibrary
import androidx.compose.material.icons.rounded.Search
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage
import java.util.regex.Pattern

/**
 * Reading this before any assignment throws UninitializedPropertyAccessException, so code that
 * reads it must run after code that sets it. The same holds for bookstoreCache below.
 */
internal lateinit var bookstoreCacheKey: String

internal lateinit var bookstoreCache: BookstoreCategoryCache

/**
 * This order is the left-to-right order of BookstoreCategoryTabs. Each label is also the value
 * that tabKeyByLabel and categoryTitle match on.
 */
internal val categories = listOf("推荐", "小说", "纯爱", "男生", "女生", "新书", "完结")
/**
 * Maps each label to the key of the homeConfig tab with the same title, e.g. "纯爱" to "danmei".
 * associateWith keeps the list's order. The else branch only matters for a label added to
 * categories without a case here, and then yields "recommend".
 */
internal val tabKeyByLabel = categories.associateWith { label ->
    when (label) {
        "推荐" -> "recommend"
        "小说" -> "fiction"
        "纯爱" -> "danmei"
        "男生" -> "male"
        "女生" -> "female"
        "新书" -> "new"
        "完结" -> "finished"
        else -> "recommend"
    }
}

/**
 * Each grid_4x2 section asks for pageSize=8, which exactly fills four columns by two rows. A
 * content or nav query asks for pageSize=30. A weekly section has no query of its own; its
 * pageUrlTemplate holds a {page} placeholder, and pageSize is set alongside it.
 */
internal val homeConfig = HomeConfig(
    tabs = listOf(
        HomeConfigTab(
            key = "recommend",
            title = "推荐",
            searchHint = "原点序列",
            banner = HomeConfigBanner(
                title = "败的世界，这死不瞑目！",
                kicker = "免费阅读",
                imageUrl = "https://cdn.example/banner_image/5.jpg",
                targetId = 1430
            ),
            nav = HomeConfigNav(
                items = listOf(
                    HomeConfigNavItem(
                        title = "甜度爆表",
                        subtitle = "糖分超标",
                        badge = null,
                        iconSize = 20,
                        iconKey = "book",
                        contentTitle = "甜度爆表",
                        apiUrl = "/api/books?category=female&page=1&pageSize=30"
                    ),
                    HomeConfigNavItem(
                        title = "精品言情",
                        subtitle = "一周就刷完",
                        badge = null,
                        iconSize = 20,
                        iconKey = "list",
                        contentTitle = "精品言情",
                        apiUrl = "/api/books?category=female&page=2&pageSize=30"
                    ),
                    HomeConfigNavItem(
                        title = "入眠轻松",
                        subtitle = "听听有声",
                        badge = null,
                        iconSize = 20,
                        iconKey = "heart_book",
                        contentTitle = "入眠轻松",
                        apiUrl = "/api/books?category=fiction&page=1&pageSize=30"
                    ),
                )
            ),
            sections = listOf(
                HomeConfigSection(
                    id = "recommend_hot",
                    title = "热门推荐",
                    style = "grid_2_column",
                    apiUrl = "/api/books?tab=recommend&page=1&pageSize=10",
                    contentTitle = "热门推荐",
                    moreUrl = "/api/books?tab=recommend&page=1&pageSize=30"
                ),
                HomeConfigSection(
                    id = "recommend_weekly",
                    title = "本周必读",
                    style = "weekly",
                    contentTitle = "本周必读",
                    moreUrl = "/api/books?tab=recommend&page=1&pageSize=30",
                    pageUrlTemplate = "/api/books?tab=recommend&page={page}&pageSize=5",
                    pageSize = 5
                ),
                HomeConfigSection(
                    id = "recommend_finished",
                    title = "完结精选",
                    style = "grid_4x2",
                    apiUrl = "/api/books?category=finished&page=1&pageSize=8",
                    contentTitle = "完结精选",
                    moreUrl = "/api/books?category=finished&page=1&pageSize=30"
                ),
            )
        ),
        HomeConfigTab(
            key = "fiction",
            title = "小说",
            searchHint = "未知的",
            banner = HomeConfigBanner(
                title = "高分小说，一口气看完",
                kicker = "立即阅读",
                imageUrl = "https://cdn.example/banner_image/6.jpg",
                targetId = 1877
            ),
            sections = listOf(
                HomeConfigSection(
                    id = "fiction_rank",
                    title = "榜单",
                    style = "rank_tabs",
                    contentTitle = "小说榜单",
                    moreUrl = "/api/books?category=fiction&page=1&pageSize=30",
                    tabs = listOf(HomeConfigSectionTab())
                ),
                HomeConfigSection(
                    id = "fiction_quality",
                    title = "精品小说",
                    style = "grid_4x2",
                    apiUrl = "/api/books?category=fiction&page=1&pageSize=8",
                    contentTitle = "精品小说",
                    moreUrl = "/api/books?category=fiction&page=1&pageSize=30"
                ),
                HomeConfigSection(
                    id = "fiction_refresh",
                    title = "换一换推荐",
                    style = "weekly",
                    contentTitle = "更多小说",
                    moreUrl = "/api/books?category=fiction&page=1&pageSize=30",
                    pageUrlTemplate = "/api/books?category=fiction&page={page}&pageSize=5",
                    pageSize = 5
                ),
            )
        ),
        HomeConfigTab(
            key = "danmei",
            title = "纯爱",
            searchHint = "大夏钦天监",
            banner = HomeConfigBanner(
                title = "旧日苦难已故，新生爱意",
                kicker = "免费阅读",
                imageUrl = "https://cdn.example/banner_image/7.jpg",
                targetId = 1876
            ),
            subNav = HomeConfigNav(
                items = listOf(
                    HomeConfigNavItem(title = "现代纯恋", subtitle = null, badge = "现", iconSize = 26, iconKey = null, contentTitle = "现代纯恋", apiUrl = "/api/books?category=danmei&page=1&pageSize=30"),
                    HomeConfigNavItem(title = "古代纯恋", subtitle = null, badge = "古", iconSize = 26, iconKey = null, contentTitle = "古代纯恋", apiUrl = "/api/books?category=danmei&page=2&pageSize=30"),
                    HomeConfigNavItem(title = "快穿重生", subtitle = null, badge = "快", iconSize = 26, iconKey = null, contentTitle = "快穿重生", apiUrl = "/api/books?category=danmei&page=3&pageSize=30"),
                    HomeConfigNavItem(title = "免费专区", subtitle = null, badge = "免", iconSize = 26, iconKey = null, contentTitle = "免费专区", apiUrl = "/api/books?category=danmei&page=4&pageSize=30"),
                )
            ),
            sections = listOf(
                HomeConfigSection(
                    id = "danmei_modern",
                    title = "现代纯恋",
                    style = "grid_4x2",
                    apiUrl = "/api/books?category=danmei&page=1&pageSize=8",
                    contentTitle = "现代纯恋",
                    moreUrl = "/api/books?category=danmei&page=1&pageSize=30"
                ),
                HomeConfigSection(
                    id = "danmei_ancient",
                    title = "古代纯恋",
                    style = "grid_4x2",
                    apiUrl = "/api/books?category=danmei&page=2&pageSize=8",
                    contentTitle = "古代纯恋",
                    moreUrl = "/api/books?category=danmei&page=2&pageSize=30"
                ),
                HomeConfigSection(
                    id = "danmei_weekly",
                    title = "本周必读",
                    style = "weekly",
                    contentTitle = "纯爱必读",
                    moreUrl = "/api/books?category=danmei&page=1&pageSize=30",
                    pageUrlTemplate = "/api/books?category=danmei&page={page}&pageSize=5",
                    pageSize = 5
                ),
            )
        ),
        HomeConfigTab(
            key = "male",
            title = "男生",
            searchHint = "重生魔修开局捡到一颗尸星球",
            banner = HomeConfigBanner(
                title = "热血逆袭，强者归来",
                kicker = "免费阅读",
                imageUrl = "https://cdn.example/banner_image/8.jpg",
                targetId = 730
            ),
            subNav = HomeConfigNav(
                items = listOf(
                    HomeConfigNavItem(title = "分类", subtitle = null, badge = "分", iconSize = 26, iconKey = null, contentTitle = "男生分类", apiUrl = "/api/books?category=male&page=1&pageSize=30"),
                    HomeConfigNavItem(title = "榜单", subtitle = null, badge = "榜", iconSize = 26, iconKey = null, contentTitle = "男生榜单", apiUrl = "/api/books?category=male&page=1&pageSize=30"),
                    HomeConfigNavItem(title = "完结", subtitle = null, badge = "完", iconSize = 26, iconKey = null, contentTitle = "男生完结", apiUrl = "/api/books?category=finished&page=1&pageSize=30"),
                    HomeConfigNavItem(title = "新书", subtitle = null, badge = "新", iconSize = 26, iconKey = null, contentTitle = "男生新书", apiUrl = "/api/books?category=new&page=1&pageSize=30"),
                )
            ),
            sections = listOf(
                HomeConfigSection(
                    id = "male_hot",
                    title = "热门推荐",
                    style = "grid_4x2",
                    apiUrl = "/api/books?category=male&page=1&pageSize=8",
                    contentTitle = "热门推荐",
                    moreUrl = "/api/books?category=male&page=1&pageSize=30"
                ),
                HomeConfigSection(
                    id = "male_counterattack",
                    title = "逆转命运，外挂加载中",
                    style = "grid_4x2",
                    apiUrl = "/api/books?category=male&page=2&pageSize=8",
                    contentTitle = "逆转命运",
                    moreUrl = "/api/books?category=male&page=2&pageSize=30"
                ),
                HomeConfigSection(
                    id = "male_weekly",
                    title = "本周必读",
                    style = "weekly",
                    contentTitle = "本周必读",
                    moreUrl = "/api/books?category=male&page=1&pageSize=30",
                    pageUrlTemplate = "/api/books?category=male&page={page}&pageSize=5",
                    pageSize = 5
                ),
            )
        ),
        buildHomeTab("女生", "female", "我女奥特曼开局被伯获得选择系统"),
        buildHomeTab("新书", "new", "搜索最新上线小说"),
        buildHomeTab("完结", "finished", "搜索已完结小说"),
    )
)

/**
 * Arguments are positional, so their order must follow BookstoreFeedSpec's constructor. Each key must
 * be unique for the lookup below.
 */
internal val bookLists = listOf(
    BookstoreFeedSpec("sweet", "甜度爆表", "female", null, 1, 8),
    BookstoreFeedSpec("romance", "精品言情", "female", null, 2, 8),
    BookstoreFeedSpec("sleep", "入眠轻松", "finished", null, 1, 8),
    BookstoreFeedSpec("modern", "现代纯恋", "danmei", null, 1, 8),
    BookstoreFeedSpec("ancient", "古代纯恋", "danmei", null, 2, 8),
    BookstoreFeedSpec("rebirth", "快穿重生", "fiction", null, 2, 8),
    BookstoreFeedSpec("free", "免费专区", null, null, 3, 4),
    BookstoreFeedSpec("male_hot", "男生热门推荐", "male", null, 1, 8),
    BookstoreFeedSpec("male_finished", "男生完结", "finished", null, 1, 8),
    BookstoreFeedSpec("male_new", "男生新书", "new", null, 1, 8),
    BookstoreFeedSpec("weekly", "本周必读", "male", null, 2, 8),
)

/**
 * associateBy keeps the last spec for a repeated key, so a duplicate key in bookLists hides the
 * earlier entry. A lookup with an unknown key returns null.
 */
internal val bookListByKey = bookLists.associateBy { it.key }

internal val bannerUrls = listOf(
    "https://cdn.example/banner/home_banner_1.png",
    "https://cdn.example/banner/home_banner_2.png",
    "https://cdn.example/banner/home_banner_3.png",
)

// Lays books out two per row; a lone book in the last row gets an empty slot beside it.
@Composable
internal fun BookstoreTwoColumnGrid(
    books: List<BookSummary>,
    onBookClick: (BookSummary) -> Unit,
    layout: BookstoreLayoutSpec,
) {
    // chunked(2) splits, for example, five books into rows of 2, 2 and 1. An empty list draws no
    // rows at all.
    books.chunked(2).forEach { rowBooks ->
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = layout.horizontalPadding, vertical = if (layout.compact) 4.dp else 6.dp),
            horizontalArrangement = Arrangement.spacedBy(if (layout.compact) 14.dp else 18.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Every card takes weight 1, so the two cards of a full row share the width equally.
            rowBooks.forEach { book ->
                BookstorePosterBookCard(
                    summary = book,
                    modifier = Modifier.weight(1f),
                    onClick = onBookClick,
                    layout = layout,
                )
            }
            // Without this spacer, a single last book would hold weight 1 alone and stretch to the
            // full row width instead of matching the half-width cards above it.
            if (rowBooks.size == 1) {
                Spacer(modifier = Modifier.weight(1f))
            }
        }
    }
}


/**
 * Shows the first book as a large feature (cover, title, description and author), then up to four
 * more books in a row below. The whole card is inset by spec.contentPadding over a yellow-to-white
 * gradient.
 */
@Composable
fun BookstoreWeeklyMustRead(books: List<BookSummary>, onClick: (BookSummary) -> Unit, spec: BookstoreLayoutSpec, isExternalStore: Boolean, onRefresh: (() -> Unit)?) {
    val first = books.firstOrNull()
    Column(
        modifier = Modifier.fillMaxWidth()
            .clip(RoundedCornerShape(16.dp))
            .background(Brush.verticalGradient(listOf(Color(0xFFFFF7D8), Color.White)))
            .padding(spec.contentPadding),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The 换一换 refresh text appears only when isExternalStore is true, and it is clickable only
        // when onRefresh is not null, so the text can show without acting on taps.
        Row(verticalAlignment = Alignment.CenterVertically) { Text("本周必读", color = Color(0xFFE8771B), fontSize = if (spec.compact) 24.sp else 28.sp, fontWeight = FontWeight.Black); Spacer(Modifier.weight(1f)); if (isExternalStore) Text("换一换 ⇳", modifier = Modifier.then(if (onRefresh == null) Modifier else Modifier.clickable { onRefresh() }), color = Color(0xFF333333), fontSize = if (spec.compact) 16.sp else 18.sp) }
        Spacer(Modifier.height(16.dp))
        // An empty list skips the feature row. The bottom row is then empty too, leaving only the
        // heading and the spacers.
        if (first != null) Row(Modifier.fillMaxWidth().clickable { onClick(first) }, verticalAlignment = Alignment.Top) {
            BookCover(first, Modifier.size(if (spec.compact) 82.dp else 96.dp, if (spec.compact) 110.dp else 128.dp))
            Spacer(Modifier.width(18.dp))
            // A null description is replaced by a fixed sample sentence, and a null author by an
            // empty string, so the column never shows "null".
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) { Text(first.title, fontSize = if (spec.compact) 20.sp else 24.sp, fontWeight = FontWeight.Normal, maxLines = 1, overflow = TextOverflow.Ellipsis); Spacer(Modifier.height(8.dp)); Text(first.description ?: "都说闻书王对裴将臣一往情深，众人皆知。", color = Color(0xFF707070), fontSize = if (spec.compact) 15.sp else 17.sp, lineHeight = if (spec.compact) 22.sp else 25.sp, maxLines = 3, overflow = TextOverflow.Ellipsis); Spacer(Modifier.height(10.dp)); Text(first.author.orEmpty(), color = Color(0xFF777777), fontSize = 15.sp) }
        }
        Spacer(Modifier.height(20.dp))
        // Books two to five fill this row, and each takes weight 1. With three books in total, the
        // two after the feature each get half the width.
        Row(horizontalArrangement = Arrangement.spacedBy(16.dp), verticalAlignment = Alignment.Top) { books.drop(1).take(4).forEach { BookstoreSmallCoverWithTitle(it, Modifier.weight(1f), onClick, spec) } }
    }
}


// Heuristic rating of how usable a book's cover URL is; higher is better.
fun coverScore(summary: BookSummary): Int {
    val raw = summary.coverUrl?.trim().orEmpty()
    // A null or blank URL short-circuits: 8 for a positive id and -100 otherwise. Both sit well
    // below the 40 or 50 base that any non-blank URL starts from.
    if (raw.isBlank()) return if (summary.id > 0) 8 else -100
    val v = raw.lowercase()
    var score = if (summary.id > 0) 50 else 40
    if (v.contains("/api/image") || v.contains("/image/")) score += 14
    if (v.startsWith("https://")) score += 8
    if (v.contains("r2") || v.contains("raw/") || v.contains("master/") || v.contains("original")) score += 14
    if (Pattern.compile("\\.(jpg|jpeg|png|webp)(\\?|$)").matcher(v).find()) score += 6
    // Only the first listed size that stands alone as a number counts, since a digit on either
    // side rejects the match; "4800" matches neither 480 nor 800. The bonus is width/40, which
    // reaches its cap of 30 at 1200.
    val width = Pattern.compile("(?:^|[^\\d])(240|300|360|480|500|600|720|800|960|1080|1200)(?:[^\\d]|$)").matcher(v).let { m -> if (m.find()) m.group(1).toIntOrNull() else null }
    if (width != null) score += (width / 40).coerceAtMost(30)
    if (v.contains("default") || v.contains("placeholder") || v.contains("nocover") || v.contains("no-cover")) score -= 90
    return score
}

// Deterministic shuffle seeded by a string that avoids placing books with similar titles next to each other.
fun shuffleBySeed(list: List<BookSummary>, seed: String): List<BookSummary> {
    // Lists of zero, one or two books come back as the same instance, with no shuffling.
    if (list.size < 3) return list
    // String.hashCode is defined by the platform and stable across runs. So one seed with one
    // input order always yields the same output order, and seeds with equal hash codes shuffle
    // identically.
    val rnd = kotlin.random.Random(seed.hashCode().toLong())
    // Fisher-Yates on a copy: from the last index down, each slot swaps with a random index at or
    // below it, so the input list is not modified.
    val base = list.toMutableList().also { books -> for (i in books.size - 1 downTo 1) { val j = rnd.nextInt(i + 1); val t = books[i]; books[i] = books[j]; books[j] = t } }
    val used = mutableListOf<BookSummary>()
    val pool = base.toMutableList()
    // Greedy reordering: each step takes the earliest remaining book whose normalized title does
    // not clash with the book just placed. When every remaining title clashes, index 0 is taken
    // anyway. Each pass removes one book, so the loop ends with every book placed exactly once.
    while (pool.isNotEmpty()) {
        val prev = used.lastOrNull()
        val index = pool.indices.firstOrNull { candidate ->
            if (prev == null) true else {
                val a = normalizeTitle(prev.title)
                val b = normalizeTitle(pool[candidate].title)
                // Titles that normalize to fewer than two characters never clash. Otherwise equal
                // titles clash, and so do titles where one starts with the other: after "星海", a
                // candidate normalizing to "星海归" is skipped.
                a.length < 2 || b.length < 2 || (a != b && !a.startsWith(b) && !b.startsWith(a))
            }
        } ?: 0
        used.add(pool.removeAt(index))
    }
    return used
}

/**
 * Nullable and starting at null, so unlike the lateinit cache above it can be read before anything
 * is stored.
 */
var categoryCache: BookstoreCategoryCache? = null


/**
 * Returns the same text that homeConfig sets as searchHint for the tab with each label. Any other
 * string gets the 纯爱 hint from the else branch.
 */
fun categoryTitle(category: String): String = when (category) {
    "推荐" -> "原点序列"
    "小说" -> "未知的"
    "纯爱" -> "大夏钦天监"
    "男生" -> "重生魔修开局捡到一颗尸星球"
    "女生" -> "我女奥特曼开局被伯获得选择系统"
    "新书" -> "搜索最新上线小说"
    "完结" -> "搜索已完结小说"
    else -> "大夏钦天监"
}

/**
 * Builds a new three-stop Brush on each call. The nav rows and section cards below use it as their
 * background.
 */
fun backgroundBrush(): Brush = Brush.verticalGradient(listOf(Color(0xFFFFFFFF), Color(0xFFFFF5EC), Color(0xFFF0F8F2)))

/**
 * Draws the labels of the top-level categories list, not the homeConfig tabs, as a horizontally
 * scrollable row. Selection is matched by label text, so selected must equal one of those labels
 * for any tab to look active.
 */
@Composable
fun BookstoreCategoryTabs(
    selected: String,
    onSelect: (String) -> Unit,
    spec: BookstoreLayoutSpec
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .horizontalScroll(rememberScrollState())
            .padding(horizontal = spec.horizontalPadding),
        verticalAlignment = Alignment.CenterVertically
    ) {
        categories.forEach { category ->
            Column(
                modifier = Modifier
                    .width(spec.tabWidth)
                    .clickable { onSelect(category) }
                    .padding(bottom = 2.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(category, fontSize = spec.tabFontSize.sp, fontWeight = FontWeight.Black, color = if (selected == category) Color(0xFF202020) else Color(0xFF9B9B9B), maxLines = 1)
                Spacer(Modifier.height(if (spec.compact) 1.dp else 3.dp))
                // Unselected tabs still get a one-space text under the label, so every column
                // holds the same two texts and the labels line up.
                Text(if (selected == category) "⌣" else " ", fontSize = if (spec.compact) 14.sp else 16.sp, color = Color(0xFF202020), fontWeight = FontWeight.Black, lineHeight = 11.sp)
            }
        }
    }
}

/**
 * A data class, so two snapshots with equal fields compare equal and copy() can derive a changed
 * snapshot. The list and spotlightGroups keep whatever order they are given.
 */
data class BookstoreCategoryCache(
    val category: String,
    val categorySectionTitle: String,
    val hero: HomeConfigBanner?,
    val banners: List<HomeConfigBanner>,
    val list: List<BookSummary>,
    val spotlightGroups: List<HomeConfigSection>
)

/**
 * seen is copied, so the caller's set is left unchanged. The caller must add the returned keys
 * itself, as BookstoreDynamicSection does through dedupKeys.
 */
fun pickUnique(home: List<BookSummary>, seen: Set<String>, count: Int): ArrayList<BookSummary> {
    val out = ArrayList<BookSummary>()
    val localSeen = seen.toMutableSet()
    /**
     * Candidates are deduplicated and ranked before picking, so the result prefers books with
     * covers and higher recommendCount.
     */
    val sorted = home.distinctSorted()
    for (book in sorted) {
        val key = book.dedupKey()
        // Set.add returns false for a key already present, so this first pass skips any book that
        // was already seen or already taken.
        if (localSeen.add(key)) {
            out += book
        }
        if (out.size >= count) break
    }
    // Not enough unseen books: fill up with already seen ones, still without duplicates
    if (out.size < count) {
        // Example: five distinct books, three of them in seen, with count 4. The first pass takes
        // the two unseen books, and this pass adds the two highest-ranked seen ones. With fewer
        // distinct books than count, all of them come back and the result is shorter than count.
        for (book in sorted) {
            val key = book.dedupKey()
            // This pass checks out rather than localSeen, because every seen key is in localSeen
            // and would block the fill.
            if (out.any { it.dedupKey() == key }) continue
            out += book
            if (out.size >= count) break
        }
    }
    return out
}

/**
 * Lists of zero or one book return unchanged. Otherwise distinctBy keeps the first book per
 * dedupKey, then the sort puts non-blank covers first, then higher recommendCount, then higher
 * stats, with ascending title breaking ties.
 */
fun List<BookSummary>.distinctSorted(): List<BookSummary> {
    if (size < 2) return this
    return distinctBy { book ->
        book.dedupKey()
    }.sortedWith(compareByDescending<BookSummary> { !it.coverUrl.isNullOrBlank() }.thenByDescending { it.recommendCount }.thenByDescending { it.stats }.thenBy { it.title })
}

/**
 * Collects the keys of a pick so they can be added to a shared shown set.
 */
fun dedupKeys(list: ArrayList<BookSummary>): Set<String> = list.map { book -> book.dedupKey() }.toSet()

/**
 * A positive id takes priority, e.g. "id:42". Next comes a non-blank sourceUrl. Otherwise title
 * and author are joined by |, and a null author gives "title:Foo|". Two books sharing a positive
 * id therefore count as one even if their URLs differ.
 */
fun BookSummary.dedupKey(): String = when {
    id > 0 -> "id:$id"
    !sourceUrl.isNullOrBlank() -> "url:$sourceUrl"
    else -> "title:$title|${author.orEmpty()}"
}

/**
 * Builds the generic tab used for 女生, 新书 and 完结. It has a banner with no target id, two 4x2 grids
 * from pages 1 and 2 of the category, and a weekly section with an empty apiUrl that pages through
 * pageUrlTemplate. Sections use positional arguments, so their order must follow
 * HomeConfigSection's constructor.
 */
fun buildHomeTab(title: String, category: String, subtitle: String): HomeConfigTab {
    // "new" gets the 6.jpg banner; female, finished and any other category share 5.jpg.
    val cover = when (category) {
        "female" -> "https://cdn.example/banner_image/5.jpg"
        "finished" -> "https://cdn.example/banner_image/5.jpg"
        "new" -> "https://cdn.example/banner_image/6.jpg"
        else -> "https://cdn.example/banner_image/5.jpg"
    }
    return HomeConfigTab(
        key = category,
        title = title,
        searchHint = subtitle,
        banner = HomeConfigBanner(title, "免费阅读", cover, null),
        sections = listOf(
            HomeConfigSection(
                category + "_quality", "精品言情", "grid_4x2",
                "/api/books?category=$category&page=1&pageSize=8", "精品言情",
                "/api/books?category=$category&page=1&pageSize=30"
            ),
            HomeConfigSection(
                category + "_youth", "青春校园", "grid_4x2",
                "/api/books?category=$category&page=2&pageSize=8", "青春校园",
                "/api/books?category=$category&page=2&pageSize=30"
            ),
            HomeConfigSection(
                category + "_weekly", "本周必读", "weekly",
                "", "本周必读",
                "/api/books?category=$category&page=1&pageSize=30",
                "/api/books?category=$category&page={page}&pageSize=5", 5
            )
        )
    )
}

/**
 * Removes the listed brackets, quotes, punctuation and whitespace. It then cuts from a 第…章 chapter
 * marker, from 外传, and from the first 之 to the end, and keeps at most four characters. Example:
 * "《星海》第十二章 归来" becomes "星海第十二章归来", then "星海".
 */
fun normalizeTitle(title: String): String {
    val noPunct = title.replace("[《》“”\"'：:，,。！？!?\\s\\-—_·\\[\\]（）()]".toRegex(), "")
    return noPunct.replace("第[一二三四五六七八九十百千万零\\d]+章.*$".toRegex(), "").replace("外传.*$".toRegex(), "").replace("之.*$".toRegex(), "").trim().take(4)
}

// Shifts the first page=N query value by step, or appends page=step+1 when there is none
fun incrementPage(step: Int, source: String): String {
    // The [?&] prefix plus the = right after "page" keep pageSize= from ever matching. Example:
    // step 1 on "/api/books?category=male&page=2&pageSize=8" gives page=3 and leaves pageSize
    // alone.
    val match = Regex("([?&]page=)(\\d+)").find(source)
    if (match != null) {
        // Digits too long for an Int parse to null and count as 1, so "page=99999999999" with step
        // 2 becomes page=3.
        val old = match.groupValues[2].toIntOrNull() ?: 1
        // Group 2 always exists once the regex has matched, so !! cannot fail here. Only the
        // digits are replaced, so the ?page= or &page= prefix stays.
        val range = match.groups[2]!!.range
        return source.replaceRange(range.first, range.last + 1, (old + step).toString())
    }
    // Without a page parameter, one is appended: "sweet" with step 1 gives "sweet?page=2", and
    // "a?x=1" with step 2 gives "a?x=1&page=3".
    return source + (if (source.contains("?")) "&" else "?") + "page=" + (step + 1)
}

/**
 * A blank src is returned without being added to used, so blank keys are never made unique. Each
 * retry starts again from src: step 1 adds 1 to its page (or appends page=2), step 2 adds 2, and
 * so on. Example: two items keyed "sweet" get "sweet" and "sweet?page=2".
 */
fun uniqueName(src: String, used: LinkedHashSet<String>): String {
    if (src.isBlank()) return src
    var name = src
    var step = 1
    // At most 13 names are tried: src plus steps 1 to 12. If all of them are taken, the loop stops
    // and returns the last candidate even though it is already in used.
    while (!used.add(name) && step <= 12) {
        name = incrementPage(step, src)
        step++
    }
    return name
}

/**
 * Returns null for a null section, or when the id and every tab key are blank. The base is the id
 * when it is not blank, otherwise the first non-blank tab key. It is then bumped against used with
 * the same 12-step loop as uniqueName.
 */
fun uniqueSectionKey(section: HomeConfigSection?, used: MutableSet<String>): String? {
    if (section == null) return null
    val base = listOf(section.id, *section.tabs.map { it.key }.toTypedArray()).firstOrNull { it.isNotBlank() } ?: return null
    var name = base
    var step = 1
    while (!used.add(name) && step <= 12) {
        name = incrementPage(step, base)
        step++
    }
    return name
}

object BookstoreScreenParts {
    /**
     * lateinit: reading it before assignment throws.
     */
    lateinit var configTitle: String

    /** The bookstore tab last selected by a config refresh. */
    var selectedTabId: String? = null

    /**
     * Same labels in the same order as the top-level categories list, but held as a separate list.
     */
    val categories: List<String> = listOf("推荐", "小说", "纯爱", "男生", "女生", "新书", "完结")

    /**
     * Bordered row of circular badges spread with SpaceAround, each with a title below. A click
     * reports the item together with a key that is unique within this row.
     */
    @JvmStatic
    @Composable
    fun BookstoreConfigCategoryNav(
        list: List<HomeConfigNavItem>,
        callback: (HomeConfigNavItem, String) -> Unit,
        layoutSpec: BookstoreLayoutSpec
    ) {
        // Keys already handed out within this row
        val unique = LinkedHashSet<String>()
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(14.dp))
                .border(1.dp, Color(0xFFF0F0F0), RoundedCornerShape(14.dp))
                .background(backgroundBrush())
                .padding(
                    horizontal = (if (layoutSpec.compact) 10 else 14).dp,
                    vertical = (if (layoutSpec.compact) 12 else 16).dp,
                ),
            horizontalArrangement = Arrangement.SpaceAround,
            verticalAlignment = Alignment.Top,
        ) {
            // The set is rebuilt empty on each composition and filled in list order, so the same
            // list always maps each item to the same key. A repeated key gets a page-bumped
            // variant from uniqueName.
            list.forEachIndexed { index, item ->
                var unique_item_key: String = uniqueName(item.key, unique)
                Column(
                    modifier = Modifier.clickable { callback(item, unique_item_key) },
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    // The circle colour cycles through four colours by index, so the fifth item
                    // repeats the first colour.
                    Box(
                        modifier = Modifier
                            .size((if (layoutSpec.compact) 56 else 66).dp)
                            .clip(CircleShape)
                            .background(
                                listOf(
                                    Color(0xFFD6C5FF),
                                    Color(0xFFCDE7F0),
                                    Color(0xFFFFC07B),
                                    Color(0xFFA8DEFF),
                                )[(index % 4)]
                            ),
                        contentAlignment = Alignment.Center,
                    ) {
                        // Falls back to the first character of the name when no title is set
                        Text(
                            text = item.badge?.takeIf { it.isNotBlank() } ?: item.title.take(1),
                            color = Color.White,
                            fontSize = (if (layoutSpec.compact) 21 else 24).sp,
                            fontWeight = FontWeight.Black,
                        )
                    }
                    Spacer(modifier = Modifier.height(8.dp))
                    Text(
                        text = item.title,
                        color = Color(0xFF222222),
                        fontSize = (if (layoutSpec.compact) 15 else 17).sp,
                        fontWeight = FontWeight.Bold,
                        maxLines = 1,
                    )
                }
            }
        }
    }

    /**
     * Horizontally scrolling row of fixed-size white cards, each with title, subtitle and an icon
     * at its bottom-right. The caller's modifier is applied before fillMaxWidth and scrolling,
     * which lets BookstoreDynamicHero align the row to the bottom of its box.
     */
    @JvmStatic
    @Composable
    fun BookstoreConfigIconNav(
        modifier: Modifier,
        list: List<HomeConfigNavItem>,
        callback: (HomeConfigNavItem, String) -> Unit,
        layoutSpec: BookstoreLayoutSpec
    ) {
        // Keys already handed out within this row
        val unique = LinkedHashSet<String>()
        val scrollState = rememberScrollState()
        Row(
            modifier = modifier
                .fillMaxWidth()
                .horizontalScroll(scrollState)
                .padding(horizontal = 18.dp),
            horizontalArrangement = Arrangement.spacedBy(14.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Keys are made unique within the row the same way as in BookstoreConfigCategoryNav,
            // so repeated item keys differ in the callback.
            list.forEachIndexed { index, item ->
                var unique_item_key: String = uniqueName(item.key, unique)
                Column(
                    modifier = Modifier
                        .width((if (layoutSpec.compact) 102 else 116).dp)
                        .height((if (layoutSpec.compact) 96 else 106).dp)
                        .clip(RoundedCornerShape(10.dp))
                        .background(Color.White.copy(alpha = 0.92f))
                        .clickable { callback(item, unique_item_key) }
                        .padding(
                            if (layoutSpec.compact) 11.dp else 14.dp,
                        ),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    Text(
                        text = item.title,
                        color = Color(0xFF242424),
                        fontSize = (if (layoutSpec.compact) 15 else 17).sp,
                        fontWeight = FontWeight.Black,
                        maxLines = 1,
                    )
                    Spacer(modifier = Modifier.height(5.dp))
                    Text(
                        text = item.subtitle.orEmpty(),
                        color = Color(0xFF999999),
                        fontSize = (if (layoutSpec.compact) 11 else 13).sp,
                        maxLines = 1,
                    )
                    // Pushes the icon to the bottom of the card
                    Spacer(modifier = Modifier.weight(1f))
                    val vectors = arrayOf(
                        Icons.Rounded.AutoStories,
                        Icons.Rounded.LibraryBooks,
                        Icons.Rounded.LocalLibrary,
                        Icons.Rounded.Bookmarks,
                    )
                    // The icon cycles through the four vectors by index, so the fifth card reuses
                    // the first icon.
                    val vector: ImageVector = listOf(*vectors)[index % 4]
                    Icon(
                        imageVector = vector,
                        contentDescription = null,
                        modifier = Modifier
                            .align(Alignment.End)
                            .size((if (layoutSpec.compact) 23 else 26).dp),
                        tint = Color(0xFF1E2B27),
                    )
                }
            }
        }
    }

    var savedText: String? = null
    var savedState: BookstoreCategoryCache? = null

    // Bookstore tab labels
    val bookstoreTabs = listOf(
        "\u63a8\u8350",
        "\u5c0f\u8bf4",
        "\u7eaf\u7231",
        "\u7537\u751f",
        "\u5973\u751f",
        "\u65b0\u4e66",
        "\u5b8c\u7ed3"
    )

    /**
     * Short rounded strip that shows the banner image cropped to fill, or the fallback book's
     * cover when there is no usable image URL.
     */
    @JvmStatic
    @Composable
    fun BookstoreConfigSlimBanner(
        banner: HomeConfigBanner?,
        cover: BookSummary?,
        onBook: (BookSummary) -> Unit,
        layout: BookstoreLayoutSpec
    ) {
        val compact = layout.compact
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(if (compact) 76.dp else 88.dp)
                .clip(RoundedCornerShape(18.dp))
                .background(Brush.horizontalGradient(listOf(Color(0xFFE7FFF0), Color(0xFFFFF7D6))))
                .then(
                    if (banner?.targetType == "book" && banner.targetId != null) {
                        // A book-type banner with a target id takes priority and opens a
                        // BookSummary built from that id alone. Otherwise the fallback book, if
                        // any, is opened. With neither, the strip is not clickable.
                        Modifier.clickable { onBook(BookSummary(id = banner.targetId)) }
                    } else if (cover != null) {
                        Modifier.clickable { onBook(cover) }
                    } else {
                        Modifier
                    }
                ),
            contentAlignment = Alignment.TopStart
        ) {
            // A null banner makes the whole chain null, which is not false, so it reaches the
            // cover branch just as a blank URL does.
            if (banner?.imageUrl?.isNullOrBlank() == false) {
                AsyncImage(
                    model = banner.imageUrl,
                    contentDescription = banner.alt,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop
                )
            } else {
                cover?.let {
                    BookCover(
                        summary = it,
                        modifier = Modifier.fillMaxSize()
                    )
                }
            }
        }
    }

    /**
     * Works like BookstoreConfigCategoryNav, but with rounded-square badges spread with
     * SpaceBetween, a different four-colour cycle and slightly larger padding.
     */
    @JvmStatic
    @Composable
    fun BookstoreConfigSquareNav(
        items: List<HomeConfigNavItem>,
        onNav: (HomeConfigNavItem, String) -> Unit,
        layout: BookstoreLayoutSpec
    ) {
        val compact = layout.compact
        val names = LinkedHashSet<String>()
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(16.dp))
                .border(1.dp, Color(0xFFF0F0F0), RoundedCornerShape(16.dp))
                .background(backgroundBrush())
                .padding(horizontal = if (compact) 18.dp else 22.dp, vertical = if (compact) 14.dp else 18.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top
        ) {
            items.forEachIndexed { index, item ->
                // Each item's key is made unique within this row before it is passed on
                val target = uniqueName(item.key, names)
                Column(
                    modifier = Modifier.clickable { onNav(item, target) },
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Box(
                        modifier = Modifier
                            .size(if (compact) 52.dp else 58.dp)
                            .clip(RoundedCornerShape(14.dp))
                            .background(
                                listOf(
                                    Color(0xFF1F1F1F),
                                    Color(0xFFFF405A),
                                    Color(0xFF08B5A4),
                                    Color(0xFF168FF6)
                                )[index % 4]
                            ),
                        contentAlignment = Alignment.Center
                    ) {
                        // A null or blank badge falls back to the title's first character; an
                        // empty title then leaves the badge empty.
                        val badge = item.badge?.takeIf { it.isNotBlank() } ?: item.title.take(1)
                        Text(badge, color = Color.White, fontSize = if (compact) 21.sp else 24.sp, fontWeight = FontWeight.Black)
                    }
                    Spacer(Modifier.height(8.dp))
                    Text(item.title, fontSize = if (compact) 15.sp else 17.sp, fontWeight = FontWeight.Bold, maxLines = 1)
                }
            }
        }
    }


    /**
     * Card titled 推荐榜 that lists up to eight books in two columns of four. The › mark is clickable
     * only when onMoreClick is not null.
     */
    @JvmStatic
    @Composable
    fun rankingWideCard(
            books: List<BookSummary>,
            onBookClick: (BookSummary) -> Unit,
            layout: BookstoreLayoutSpec,
            onMoreClick: (() -> Unit)?
    ) {
        val compact = layout.compact
        Column(
                modifier = Modifier
                        .fillMaxWidth()
                        .padding(18.dp)
                        .border(1.dp, Color(0xFFF0F0F0), RoundedCornerShape(18.dp))
                        .background(backgroundBrush())
                        .padding(layout.padding.dp),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                        text = "推荐榜",
                        color = Color(0xFF222222),
                        fontSize = if (compact) 22.sp else 25.sp,
                        fontWeight = FontWeight.Black,
                )
                Spacer(modifier = Modifier.weight(1f))
                Text(
                        text = "›",
                        modifier = Modifier.then(if (onMoreClick != null) Modifier.clickable(onClick = onMoreClick) else Modifier),
                        fontSize = 34.sp,
                        fontWeight = FontWeight.Black,
                )
            }

            Spacer(modifier = Modifier.height(if (compact) 14.dp else 18.dp))

            Column(
                    modifier = Modifier.fillMaxWidth(),
                    verticalArrangement = Arrangement.spacedBy(if (compact) 10.dp else 12.dp),
            ) {
                // Two columns: ranks 1-4 on the left, 5-8 on the right.
                listOf(0, 1, 2, 3).forEach { left ->
                    Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.spacedBy(if (compact) 12.dp else 18.dp),
                            verticalAlignment = Alignment.Top,
                    ) {
                        // Row number left pairs index left with left + 4, so row 0 holds ranks 1
                        // and 5 and row 3 holds ranks 4 and 8. A missing book becomes a weighted
                        // spacer, so the other column keeps half the width; with six books, rows 2
                        // and 3 have an empty right side.
                        listOf(left, left + 4).forEach { index ->
                            val book = books.getOrNull(index)
                            if (book != null) {
                                rankingRow(
                                        rank = index + 1,
                                        summary = book,
                                        onClick = onBookClick,
                                        layout = layout,
                                        modifier = Modifier.weight(1f),
                                )
                            } else {
                                Spacer(modifier = Modifier.weight(1f))
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * One ranked entry: a cover, then the rank and title on up to two lines, then a 完结 line that
     * adds the author when one is usable.
     */
    @Composable
    fun rankingRow(
            rank: Int,
            summary: BookSummary,
            onClick: (BookSummary) -> Unit,
            layout: BookstoreLayoutSpec,
            modifier: Modifier,
    ) {
        val compact = layout.compact
        // The author is trimmed and dropped when it is blank or exactly matches one of the listed
        // placeholder names; the line then reads only 完结.
        val author = summary.author?.trim()?.takeIf { !it.isBlank() && it != "未知" && it != "推荐" && it != "作者佚名" }
        Row(
                modifier = modifier
                        .height(if (compact) 64.dp else 78.dp)
                        .clickable { onClick(summary) },
                verticalAlignment = Alignment.CenterVertically,
        ) {
            BookCover(
                    summary = summary,
                    modifier = Modifier.size(if (compact) 44.dp else 54.dp, if (compact) 60.dp else 74.dp),
            )

            Spacer(modifier = Modifier.width(if (compact) 8.dp else 10.dp))

            Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.Top,
            ) {
                Text(
                        text = "$rank  ${summary.title}",
                        fontSize = if (compact) 14.sp else 16.sp,
                        fontWeight = FontWeight.Normal,
                        color = Color(0xFF222222),
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis,
                )
                Spacer(modifier = Modifier.height(4.dp))
                Text(
                        text = if (author == null) "完结" else "完结  $author",
                        color = Color(0xFFC2C2C2),
                        fontSize = if (compact) 11.sp else 12.sp,
                        maxLines = 1,
                )
            }
        }
    }


}

/**
 * Top-level nullable snapshot starting at null, held apart from categoryCache and the object's
 * savedState.
 */
var cachedState: BookstoreCategoryCache? = null

/**
 * Large rounded banner showing the banner image, or the fallback book's cover, under a darkening
 * gradient. The title and a 点击阅读› button appear only when the banner has a title. A click calls
 * onBannerClick with either the target id or the fallback BookSummary, so the Any? callback must
 * handle both.
 */
@Composable
fun BookstoreConfigImageBanner(
    banner: HomeConfigBanner?,
    summary: BookSummary?,
    onBannerClick: (Any?) -> Unit,
    layoutSpec: BookstoreLayoutSpec
) {
    val compact = layoutSpec.compact
    val height = if (compact) 204.dp else 230.dp
    val left = if (compact) 18.dp else 22.dp
    val bottom = if (compact) 20.dp else 24.dp
    val end = if (compact) 14.dp else 18.dp
    val bottom2 = if (compact) 16.dp else 20.dp
    val textSize = if (compact) 20.sp else 23.sp
    val textSize2 = (if (compact) 13 else 15).sp
    val cornerRadius = 16.dp

    // Keyed on banner, callback and summary, the lambda is rebuilt only when one of them changes.
    // A book-type banner with a target id takes priority over the fallback book.
    val openBanner: () -> Unit = remember(banner, onBannerClick, summary) {
        {
            if (banner != null && banner.targetType == "book" && banner.targetId != null) {
                onBannerClick(banner.targetId)
            } else if (summary != null) {
                onBannerClick(summary)
            }
        }
    }
    // Clickable when the banner links to a book or a fallback book is shown
    val clickModifier: Modifier =
        if (banner != null && banner.targetType == "book" && banner.targetId != null || summary != null) {
            // && binds tighter than ||, so this reads as (book-type banner with target id) or
            // (summary present), which matches the two branches of openBanner.
            Modifier.clickable { openBanner() }
        } else {
            Modifier
        }
    // The overlay runs from transparent at the top to 54% black at the bottom, where the white
    // title and button are drawn.
    val colors = arrayOf(Color.Transparent, Color.Black.copy(alpha = 0.16f), Color.Black.copy(alpha = 0.54f))
    val sizeModifier = Modifier.fillMaxWidth().height(height)
    val clippedModifier = sizeModifier.clip(RoundedCornerShape(cornerRadius))
    Box(modifier = clippedModifier.background(Color(0xFFEAF7EA)).then(clickModifier), contentAlignment = Alignment.TopStart) {
        val imageUrl = banner?.imageUrl
        // A missing banner, or one with a missing or blank image URL, shows the fallback cover
        // instead. With neither, only the plain background colour remains under the overlay.
        if (banner != null && imageUrl != null && !imageUrl.isBlank()) {

            val imageModifier = Modifier.fillMaxSize()
            AsyncImage(
                model = banner.imageUrl, contentDescription = banner.title, modifier = imageModifier,
                contentScale = ContentScale.Crop
            )
        } else if (summary != null) {
            BookCover(summary, Modifier.fillMaxSize())
        }
        val overlayModifier = Modifier.fillMaxSize()
        val gradientColors = colors.asList()
        Box(modifier = overlayModifier.background(Brush.verticalGradient(gradientColors)))
        // Title and button draw only for a non-null banner with a non-blank title, so the
        // fallback-only case shows a bare cover.
        if (banner != null && !banner.title.isBlank()) {
            // The 118 dp end padding keeps a two-line title clear of the button in the
            // bottom-right corner.
            val titleModifier = Modifier.align(Alignment.BottomStart).padding(start = left, end = 118.dp, bottom = bottom)
            // Line height is the font size plus 5: 20 + 5 = 25 sp when compact, 23 + 5 = 28 sp
            // otherwise.
            val textSize3 = (textSize.value + 5).sp
            androidx.compose.material3.Text(
                text = banner.title, modifier = titleModifier, color = Color.White,
                fontSize = textSize, fontWeight = FontWeight.Black, lineHeight = textSize3,
                overflow = TextOverflow.Ellipsis, maxLines = 2
            )
            val alignedModifier = Modifier.align(Alignment.BottomEnd).padding(end = end, bottom = bottom2)
            val roundedModifier = alignedModifier.clip(RoundedCornerShape(22.dp))
            val filledModifier = roundedModifier.background(Color(0xFF0AA956))
            val horizontal = if (compact) 14.dp else cornerRadius
            val buttonModifier = filledModifier.padding(horizontal = horizontal, vertical = if (compact) 6.dp else 7.dp)
            Box(modifier = buttonModifier, contentAlignment = Alignment.TopStart) {
                Text("点击阅读›", color = Color.White, fontSize = textSize2, fontWeight = FontWeight.Black)
            }
        }
    }
}

/**
 * Pages through the usable banners. Each page is a full BookstoreConfigImageBanner that shares the
 * same fallback book and click callback.
 */
@Composable
fun BookstoreConfigImageBannerCarousel(
    banners: List<HomeConfigBanner>,
    summary: BookSummary?,
    onBannerClick: (Any?) -> Unit,
    layoutSpec: BookstoreLayoutSpec
) {
    // Keeps only banners that are enabled and have a non-blank image URL, in their original order.
    val enabledBanners = ArrayList<HomeConfigBanner>()
    for (element in banners) {
        if (element.enabled && (!element.imageUrl.isBlank())) {
            enabledBanners.add(element)
        }
    }
    // With no banner left, a single banner is drawn with a null banner, which shows the fallback
    // book's cover if there is one.
    if (enabledBanners.isEmpty()) {
        BookstoreConfigImageBanner(null, summary, onBannerClick, layoutSpec)
        return
    }
    // pageCount is a lambda that the pager reads when it needs the count, and it returns the size
    // of the filtered list.
    val pagerState = rememberPagerState(pageCount = { enabledBanners.size })

    val bannerKeys = ArrayList<String>(enabledBanners.size)
    for (item in enabledBanners) {
        // Each key is the image URL with the target id appended as text, e.g. ".../5.jpg1430", or
        // "null" appended when there is no id. ArrayList equality compares contents, so
        // recomposing with the same banners keeps the running effect instead of restarting it.
        bannerKeys.add(item.imageUrl + item.targetId)
    }
    // Restarts auto-scrolling whenever the set of banners changes
    LaunchedEffect(bannerKeys) { PagerAutoScroll(0, pagerState, enabledBanners).invokeSuspend() }
    val compact = layoutSpec.compact
    val widthModifier = Modifier.fillMaxWidth()
    val sizeModifier = widthModifier.height(if (compact) 204.dp else 230.dp)
    val modifier = sizeModifier.clip(RoundedCornerShape(16.dp))

    // The pager is clipped to the same height and corner radius as each page, so swiping never
    // shows square corners.
    HorizontalPager(state = pagerState, modifier = modifier) { page ->
        BookstoreConfigImageBanner(enabledBanners[page], summary, onBannerClick, layoutSpec)
    }
}

// Default category tab labels of the bookstore screen.
val defaultBookstoreCategories: List<String> = listOf("推荐", "小说", "纯爱", "男生", "女生", "新书", "完结")

/**
 * Same look as BookstoreCategoryTabs, but built from configured tabs: it shows each tab's title,
 * reports and compares its key, and has a dark variant with white text for use over the hero
 * image.
 */
@Composable
fun BookstoreDynamicCategoryTabs(
    tabs: List<HomeConfigTab>,
    selectedTab: String,
    onTabSelected: (String) -> Unit,
    spec: BookstoreLayoutSpec,
    dark: Boolean
) {
    val scrollState = rememberScrollState()
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .horizontalScroll(scrollState)
            .padding(start = spec.horizontalPadding, end = spec.horizontalPadding, top = 0.dp, bottom = 0.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        tabs.forEach { item ->
            Column(
                modifier = Modifier
                    .width(spec.tabWidth)
                    .clickable { onTabSelected(item.key) }
                    .padding(start = 0.dp, top = 0.dp, end = 0.dp, bottom = 2.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // selectedTab must hold a tab key, not a title; a title matches no tab, so none
                // looks selected.
                val selected = selectedTab == item.key
                Text(
                    text = item.title,
                    color = if (selected) {
                        if (dark) Color.White else Color(0xFF202020)
                    } else {
                        if (dark) Color.White.copy(alpha = .92f) else Color(0xFF9B9B9B)
                    },
                    fontSize = (spec.tabFontSize).sp,
                    fontWeight = FontWeight.Black,
                    maxLines = 1
                )
                Spacer(modifier = Modifier.height(if (spec.compact) 1.dp else 3.dp))
                // Underline mark shown only under the selected tab
                Text(
                    text = if (selectedTab == item.key) "⌣" else " ",
                    color = if (dark) Color.White else Color(0xFF202020),
                    fontSize = if (spec.compact) 14.sp else 16.sp,
                    fontWeight = FontWeight.Black,
                    lineHeight = 11.sp
                )
            }
        }
    }
}

/**
 * Search box above the configured tab row, offset from the top. In dark mode the search box loses
 * its border and the tabs switch to white text.
 */
@Composable
fun BookstoreDynamicChrome(
    query: String,
    onQueryChange: (String) -> Unit,
    title: String,
    tabs: List<HomeConfigTab>,
    selectedTab: String,
    onTabSelected: (String) -> Unit,
    spec: BookstoreLayoutSpec,
    dark: Boolean = false
) {
    val topOffset = if (spec.compact) 18.dp else 22.dp
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = topOffset),
        horizontalAlignment = Alignment.Start
    ) {
        // A blank title makes the hint come from categoryTitle(selectedTab). That function
        // recognizes only the Chinese labels and returns its else text for anything else.
        BookstoreSearchBox(
            query = query,
            onQueryChange = onQueryChange,
            hint = if (title.isBlank()) categoryTitle(selectedTab) else title,
            highlighted = !dark,
            modifier = Modifier.padding(horizontal = spec.horizontalPadding, vertical = 0.dp),
            params = spec
        )
        Spacer(modifier = Modifier.height(if (spec.compact) 8.dp else 12.dp))
        BookstoreDynamicCategoryTabs(tabs, selectedTab, onTabSelected, spec, dark)
    }
}

@JvmField
val bookstoreCategories = listOf("推荐", "小说", "纯爱", "男生", "女生", "新书", "完结")

// Hero area of a configured bookstore tab: banner image, title, read button, chrome and icon nav.
@Composable
fun BookstoreDynamicHero(
    tab: HomeConfigTab,
    title: String,
    onTitleTap: (String) -> Unit,
    tabs: List<HomeConfigTab>,
    label: String,
    onLabelTap: (String) -> Unit,
    books: List<BookSummary>,
    onBookClick: (BookSummary) -> Unit,
    onNavClick: (String, String) -> Unit,
    spec: BookstoreLayoutSpec
) {
    val banner = tab.banner
    val nav = tab.nav
    // Opens banner.book through onBookClick; nothing happens when the banner or its book is null.
    val clickBanner: () -> Unit = { banner?.book?.let(onBookClick) }
    // The green gradient shows wherever no banner image covers it. The whole hero is clickable
    // only for a book-type banner that carries a book.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Brush.verticalGradient(listOf(Color(0xFF08C576), Color(0xFF41DFA5), Color(0xFF9BE9CD))))
            .let { modifier ->
                if (banner?.targetType == "book" && banner.book != null) modifier.clickable(onClick = clickBanner) else modifier
            },
        contentAlignment = Alignment.TopStart
    ) {
        // The image needs both hasImage and a non-blank URL. A faint dark-to-clear-to-dark wash is
        // drawn over it.
        if (banner?.hasImage == true && !banner.imageUrl.isBlank()) {
            AsyncImage(model = banner.imageUrl, contentDescription = banner.title, modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
            Box(
                modifier = Modifier.fillMaxSize().background(
                    Brush.verticalGradient(listOf(Color.Black.copy(alpha = 0.10f), Color.Transparent, Color.Black.copy(alpha = 0.08f)))
                )
            )
        }
        // A null or blank banner title falls back to the fixed text. The title and the read button
        // stand heroTextPadding above the bottom, clear of the nav row.
        Text(
            text = banner?.title?.takeIf { !it.isBlank() } ?: "端午嗑糖不书荒",
            modifier = Modifier
                .align(Alignment.BottomStart)
                .padding(start = (8 + spec.padding).dp, end = 136.dp, bottom = spec.heroTextPadding - spec.heroTitleTop),
            color = Color.White, fontSize = (if (spec.compact) 23 else 27).sp, fontWeight = FontWeight.Black, lineHeight = (if (spec.compact) 28 else 32).sp, maxLines = 2, overflow = TextOverflow.Ellipsis
        )
        // The button sits heroTextPadding above the bottom, and the title sits heroTitleTop lower
        // than that. Compose padding rejects negative values, so heroTitleTop must not exceed
        // heroTextPadding.
        Box (
            modifier = Modifier
                .align(Alignment.BottomEnd)
                .padding(end = (10 + spec.padding).dp, bottom = spec.heroTextPadding)
                .clip(RoundedCornerShape(25.dp))
                .background(Color(0xFF0AA956))
                .then(if (banner?.targetType == "book" && banner.book != null) Modifier.clickable(onClick = clickBanner) else Modifier)
                .padding(horizontal = (if (spec.compact) 18 else 22).dp, vertical = (if (spec.compact) 7 else 9).dp)
        ) { Text("点击阅读›", color = Color.White, fontSize = (if (spec.compact) 15 else 17).sp, fontWeight = FontWeight.Black) }
        // Drawn after the image and texts, so it stacks above them at the top of the box. dark =
        // true gives white tabs and a borderless search box.
        BookstoreDynamicChrome(
            query = title,
            onQueryChange = onTitleTap,
            title = tab.configTitle,
            tabs = tabs,
            selectedTab = label,
            onTabSelected = onLabelTap,
            spec = spec,
            dark = true
        )
        // The icon nav appears only when nav is set and nav.show is true. It is pinned to the
        // bottom of the hero, and a click hands onNavClick, the item and its row-unique key to
        // NavItemClickAction and invokes it.
        if (nav?.show == true) BookstoreScreenParts.BookstoreConfigIconNav(Modifier.align(Alignment.BottomStart).padding(bottom = if (spec.compact) 6.dp else 10.dp), nav.items, { item, key -> NavItemClickAction(onNavClick, item, key, 0).invoke() }, spec)
    }
}

/**
 * Renders one configured section: it picks up to ten books, records them as shown, then dispatches
 * on section.style.
 */
@Composable
fun BookstoreDynamicSection(
    section: HomeConfigSection,
    books: List<BookSummary>,
    fallbackBooks: List<BookSummary>,
    shownIds: MutableSet<String>,
    moreKeys: Set<String>,
    onOpenBook: (BookSummary) -> Unit,
    onOpenMore: (HomeConfigSection, String) -> Unit,
    onSectionShown: (HomeConfigSection) -> Unit,
    onRefreshSection: (HomeConfigSection) -> Unit,
    listSpec: BookstoreLayoutSpec
) {
    // A section without its own books draws from the shared pool, skipping books already shown
    val picked = pickUnique(books.ifEmpty { fallbackBooks }, shownIds, 10)
    // shownIds is shared by the sections of one list, so adding the picked keys here makes later
    // sections prefer other books. The set changes during composition, so what each section gets
    // depends on the order in which sections are composed.
    shownIds.addAll(dedupKeys(picked))
    // A more link exists only when the section id is among moreKeys; otherwise onMore is null and
    // the › mark stays inert.
    val moreTarget = section.id.takeIf { it in moreKeys }
    val onMore: (() -> Unit)? = if (moreTarget == null) {
        null
    } else {
        { onOpenMore(section, moreTarget) }
    }
    // Each style takes its own slice of the ten picked books: 8 for rank_tabs and the default
    // grid, 5 for weekly, all 10 for grid_2_column. Unknown styles, grid_4x2 included, fall to the
    // four-column grid. The weekly refresh lambda is never null, so 换一换 is clickable whenever
    // section.refreshable is true.
    when (section.style) {
        "rank_tabs" -> BookstoreScreenParts.rankingWideCard(picked.take(8), onOpenBook, listSpec, onMore)
        "weekly" -> BookstoreWeeklyMustRead(
            picked.take(5),
            onOpenBook,
            listSpec,
            section.refreshable,
            { onRefreshSection(section) }
        )
        "grid_2_column" -> BookstoreTwoColumnGrid(picked.take(10), onOpenBook, listSpec)
        else -> BookstoreFourColumnSection(section.title, picked.take(8), onOpenBook, onMore, listSpec)
    }
}

/**
 * Whole content of one configured tab: a scrolling list with the hero header as its first item,
 * followed by every section of the tab.
 */
@Composable
fun BookstoreDynamicTab(
    tab: HomeConfigTab?,
    tabs: List<HomeConfigTab>,
    searchText: String,
    onSearchTextChange: (String) -> Unit,
    selectedTabKey: String,
    onTabSelected: (String) -> Unit,
    fallbackBooks: List<BookSummary>,
    booksBySection: Map<String, List<BookSummary>>,
    contentError: String?,
    onOpenBook: (BookSummary) -> Unit,
    onOpenMore: (HomeConfigSection, String) -> Unit,
    onRefreshSection: (HomeConfigSection) -> Unit,
    onSectionShown: (HomeConfigSection) -> Unit,
    listSpec: BookstoreLayoutSpec
) {
    // A null tab draws nothing at all.
    if (tab == null) return
    // The tab's hero (banner, 点击阅读›, the chrome and the nav row) in a full-width box headerHeight
    // tall. A nav item opens its list: its apiUrl under its label, through onOpenMore.
    val header = @Composable {
        Box(Modifier.fillMaxWidth().height(listSpec.headerHeight)) {
            // A nav click builds an ad hoc section. Its apiUrl comes from the first nav item whose
            // key equals the clicked key with any "?" suffix cut off, such as a ?page= suffix;
            // with no match the apiUrl is empty.
            BookstoreDynamicHero(tab, searchText, onSearchTextChange, tabs, selectedTabKey, onTabSelected, fallbackBooks, onOpenBook, { label, key ->
                onOpenMore(HomeConfigSection(title = label, apiUrl = tab.nav?.items?.firstOrNull { it.key == key.substringBefore('?') }?.apiUrl.orEmpty()), key)
            }, listSpec)
        }
    }
    // On the recommend tab every section draws from fallbackBooks only. It has no more links, no
    // refresh, no section callbacks and no error line.
    if (tab.key == "recommend") {
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(bottom = listSpec.bottomPadding)
        ) {
            item { header() }
            // A fresh set for each build of the list, shared by all sections below it, so each
            // section prefers books not already shown above it.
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
        // Other tabs keep the error banner fixed above the scrolling sections. The header scrolls
        // away with them, as on the recommend tab, so that they show on a short screen too.
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // A null contentError shows no error line; the list then starts at the top.
            if (contentError != null) BookstoreErrorText(contentError)
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(bottom = listSpec.bottomPadding)
            ) {
                item { header() }
                val shownIds = mutableSetOf<String>()
                // Each section gets its own loaded books by id and falls back to the shared pool
                // when none were loaded. moreKeys is the set of loaded section ids, so only
                // sections with loaded books get a more link.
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

/**
 * Centered 没有找到相关内容 message; BookstoreSearchResults shows it in place of an empty grid.
 */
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


/**
 * Full-width line of small brown text; BookstoreDynamicTab places it above the sections when
 * contentError is not null.
 */
@Composable
fun BookstoreErrorText(
    text: String
) {
    Text(
        text = text,
        color = Color(0xFF9D5B34),
        fontSize = 12.sp,
        modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 4.dp)
    )
}

/**
 * Titled card with up to two rows of four small covers; books past the eighth are not drawn. An
 * empty list draws only the heading row.
 */
@Composable
fun BookstoreFourColumnSection(
    title: String,
    books: List<BookSummary>,
    onBookClick: (BookSummary) -> Unit,
    onMoreClick: (() -> Unit)?,
    layout: BookstoreLayoutSpec
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(16.dp)
            .border(1.dp, Color(0xFFF0F0F0), RoundedCornerShape(16.dp))
            .background(backgroundBrush())
            .padding(layout.padding.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                title,
                fontSize = if (layout.compact) 21.sp else 24.sp,
                fontWeight = FontWeight.Black
            )
            Spacer(Modifier.weight(1f))
            Text(
                "›",
                fontSize = 34.sp,
                fontWeight = FontWeight.Black,
                modifier = if (onMoreClick != null) Modifier.clickable(onClick = onMoreClick) else Modifier
            )
        }
        Spacer(Modifier.height(if (layout.compact) 16.dp else 20.dp))
        // At most two rows of four books; a short row is filled up with spacers.
        books.chunked(4).take(2).forEach { row ->
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(layout.spacing),
                verticalAlignment = Alignment.Top
            ) {
                row.forEach { BookstoreSmallCoverWithTitle(it, Modifier.weight(1f), onBookClick, layout) }
                // Example: six books give one full row, then a row of two followed by two spacers,
                // so the short row's covers keep the same width as those above.
                repeat(4 - row.size) { Spacer(Modifier.weight(1f)) }
            }
            Spacer(Modifier.height(if (layout.compact) 14.dp else 18.dp))
        }
    }
}

/**
 * Titled card with a 查看更多 › link and one row of at most five small covers. The row has no filler
 * spacers, so fewer books each take a wider share: three books split the row in thirds.
 */
@Composable
fun BookstoreHorizontalRecommendCard(
    title: String,
    books: ArrayList<BookSummary>,
    onBookClick: (BookSummary) -> Unit,
    modifier: Modifier = Modifier,
    onMoreClick: (() -> Unit)?,
    layout: BookstoreLayoutSpec
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(16.dp)
            .border(1.dp, Color(0xFFF0F0F0), RoundedCornerShape(16.dp))
            .background(backgroundBrush())
            .padding(layout.padding.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(title, fontSize = if (layout.compact) 21.sp else 24.sp, fontWeight = FontWeight.Black)
            Spacer(Modifier.weight(1f))
            Text(
                "查看更多 ›",
                color = Color(0xFF333333),
                fontSize = if (layout.compact) 15.sp else 17.sp,
                modifier = Modifier.then(if (onMoreClick != null) Modifier.clickable(onClick = onMoreClick) else Modifier)
            )
        }
        Spacer(Modifier.height(18.dp))
        Row(
            horizontalArrangement = Arrangement.spacedBy(layout.spacing),
            verticalAlignment = Alignment.Top
        ) {
            books.take(5).forEach { BookstoreSmallCoverWithTitle(it, Modifier.weight(1f), onBookClick, layout) }
        }
    }
}


/**
 * Full-screen centered spinner with the 正在加载书城 label, for the initial bookstore load.
 */
@Composable
fun BookstoreLoadingState() {
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
            CircularProgressIndicator(
                modifier = Modifier.size(28.dp),
                color = Color(0xFF222222),
                strokeWidth = 2.dp,
            )
            Spacer(modifier = Modifier.height(12.dp))
            Text("正在加载书城", color = Color(0xFF777777), fontSize = 14.sp)
        }
    }
}

/**
 * Poster card: a cover with a dark bottom fade carrying a score label, then the title and a
 * cleaned author line. The whole column is the click target.
 */
@Composable
fun BookstorePosterBookCard(
    summary: BookSummary,
    modifier: Modifier,
    onClick: (BookSummary) -> Unit,
    layout: BookstoreLayoutSpec,
) {
    Column(
        modifier = modifier.clickable { onClick(summary) },
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Box {
            // aspectRatio takes width over height, so a card 156 dp wide gets a cover 200 dp tall
            // (156 / 0.78).
            BookCover(summary, modifier = Modifier.fillMaxWidth().aspectRatio(0.78f))
            Box(
                modifier = Modifier
                    .align(Alignment.BottomStart)
                    .fillMaxWidth()
                    .height(52.dp)
                    .background(
                        Brush.verticalGradient(listOf(Color.Transparent, Color.Black.copy(alpha = 0.55f))),
                    ),
            )
            // The score comes from the id, not from book data: 9.1 plus a tenth for each unit of
            // id mod 3, with negative ids treated as 0. take(3) keeps three characters of the
            // Double text. An id of 0, or any multiple of 3, gives "9.1分·完结".
            val score = (9.1 + (summary.id.coerceAtLeast(0) % 3) * 0.1).toString()
            Text(
                "${score.take(3)}分·完结",
                modifier = Modifier
                    .align(Alignment.BottomStart)
                    .padding(start = 10.dp, bottom = 9.dp),
                color = Color.White,
                fontSize = if (layout.compact) 15.sp else 18.sp,
                fontWeight = FontWeight.Black,
            )
        }
        Spacer(modifier = Modifier.height(if (layout.compact) 9.dp else 12.dp))
        Text(summary.title, fontSize = if (layout.compact) 17.sp else 19.sp, fontWeight = FontWeight.Normal, maxLines = 1, overflow = TextOverflow.Ellipsis)
        Spacer(modifier = Modifier.height(5.dp))
        // Blank or placeholder author names are shown as empty text
        val author = summary.author?.trim().orEmpty()
            .takeIf { name ->
                name.isNotBlank() &&
                    setOf("未知", "作者佚名", "佚名", "推荐", "暂无", "无").none { name.equals(it, ignoreCase = true) }
            }
            .orEmpty()
        Text(author, color = Color(0xFF9A9A9A), fontSize = if (layout.compact) 13.sp else 15.sp, lineHeight = if (layout.compact) 19.sp else 22.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
    }
}

/**
 * lateinit: reading it before any assignment throws.
 */
lateinit var currentText: String


/**
 * Rounded search field that takes focus and raises the keyboard as soon as it enters composition,
 * and again whenever the box is tapped. It keeps its own TextFieldValue and reports every text
 * change through onQueryChange.
 */
@Composable
fun BookstoreSearchBox(
    query: String,
    onQueryChange: (String) -> Unit,
    hint: String,
    highlighted: Boolean = false,
    modifier: Modifier = Modifier,
    params: BookstoreLayoutSpec
) {
    val focusRequester = remember { FocusRequester() }
    val keyboardController = LocalSoftwareKeyboardController.current
    // remember without keys reads query only on the first composition, with the cursor placed at
    // the end. Later query values from the caller do not replace the text; only typing changes it.
    var queryValue by remember {
        mutableStateOf(
            TextFieldValue(
                text = query,
                selection = TextRange(query.length)
            )
        )
    }

    // Keyed on Unit, this runs once each time the box enters composition. runCatching swallows any
    // exception from these calls, such as requestFocus on a requester not yet attached to the
    // field.
    LaunchedEffect(Unit) {
        runCatching {
            focusRequester.requestFocus()
            keyboardController?.show()
        }
    }

    val compact = params.compact
    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(params.searchHeight)
            .clickable {
                runCatching {
                    focusRequester.requestFocus()
                    keyboardController?.show()
                }
            }
            .clip(RoundedCornerShape(if (compact) 12.dp else 14.dp))
            .background(Color.White.copy(alpha = 0.94f))
            .then(
                if (highlighted) {
                    // Highlighted adds a 2 dp dark border with the same corner radius as the clip,
                    // so border and background corners line up.
                    Modifier.border(
                        width = 2.dp,
                        color = Color(0xFF232323),
                        shape = RoundedCornerShape(if (compact) 12.dp else 14.dp)
                    )
                } else {
                    Modifier
                }
            )
            .padding(horizontal = if (compact) 14.dp else 16.dp, vertical = 0.dp),
        contentAlignment = Alignment.CenterStart
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Icon(
                imageVector = Icons.Rounded.Search,
                contentDescription = "搜索",
                modifier = Modifier.size(if (compact) 23.dp else 25.dp),
                tint = Color(0xFFB8B8B8)
            )
            Spacer(modifier = Modifier.width(8.dp))
            BasicTextField(
                value = queryValue,
                onValueChange = { textFieldValue ->
                    queryValue = textFieldValue
                    onQueryChange(textFieldValue.text)
                },
                modifier = Modifier
                    .weight(1f)
                    .focusRequester(focusRequester),
                textStyle = TextStyle(
                    color = Color(0xFF222222),
                    fontSize = 16.sp
                ),
                singleLine = true,
                decorationBox = { innerTextField ->
                    Box(contentAlignment = Alignment.CenterStart) {
                        // The hint draws only while the field is empty, and it sits underneath the
                        // editable text.
                        if (queryValue.text.isEmpty()) {
                            Text(text = hint, color = Color(0xFF97A3AC), fontSize = 16.sp)
                        }
                        innerTextField()
                    }
                }
            )
        }
    }
}

@Composable
fun BookstoreSearchInlineLoading(params: BookstoreLayoutSpec) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(120.dp)
            .padding(horizontal = params.horizontalPadding, vertical = 0.dp),
        contentAlignment = Alignment.Center
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            CircularProgressIndicator(
                modifier = Modifier.size(20.dp),
                color = Color(0xFF222222),
                strokeWidth = 2.dp
            )
            Spacer(modifier = Modifier.width(10.dp))
            Text(text = "正在搜索...", color = Color(0xFF777777), fontSize = 14.sp)
        }
    }
}

/**
 * An empty list shows BookstoreEmptyState instead of a grid. Otherwise the results fill two fixed
 * columns of poster cards, each forced to searchGridCardHeight.
 */
@Composable
fun BookstoreSearchResults(
    results: List<BookSummary>,
    onItemClick: (BookSummary) -> Unit,
    params: BookstoreLayoutSpec
) {
    if (results.isEmpty()) {
        BookstoreEmptyState()
        return
    }

    val compact = params.compact
    val cardHeight = params.searchGridCardHeight

    LazyVerticalGrid(
        columns = GridCells.Fixed(2),
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(
            start = params.horizontalPadding,
            top = 10.dp,
            end = params.horizontalPadding,
            bottom = params.bottomPadding
        ),
        verticalArrangement = Arrangement.spacedBy(22.dp),
        horizontalArrangement = Arrangement.spacedBy(if (compact) 14.dp else 18.dp)
    ) {
        items(results) { item ->
            BookstorePosterBookCard(
                summary = item,
                modifier = Modifier.fillMaxWidth().height(cardHeight),
                onClick = onItemClick,
                layout = params
            )
        }
    }
}


@Composable
fun BookstoreSmallCoverWithTitle(
    book: BookSummary,
    modifier: Modifier,
    onClick: (BookSummary) -> Unit,
    layout: BookstoreLayoutSpec,
) {
    Column(
        modifier = modifier.clickable { onClick(book) },
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // aspectRatio takes width over height, so a cover 72 dp wide is 100 dp tall. The title
        // below wraps to two lines at most.
        BookCover(
            summary = book,
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(0.72f),
        )
        Spacer(Modifier.height(if (layout.compact) 7.dp else 9.dp))
        Text(
            text = book.title,
            color = Color(0xFF222222),
            fontSize = if (layout.compact) 14.sp else 16.sp,
            lineHeight = if (layout.compact) 18.sp else 21.sp,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

/**
 * Search box above the fixed label tabs. The hint is categoryTitle of the selected label, which
 * matches the searchHint that homeConfig gives that tab.
 */
@Composable
fun BookstoreStoreChrome(
    query: String,
    onQueryChange: (String) -> Unit,
    selectedCategory: String,
    onCategorySelected: (String) -> Unit,
    layout: BookstoreLayoutSpec,
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = if (layout.compact) 18.dp else 22.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        BookstoreSearchBox(
            query = query,
            onQueryChange = onQueryChange,
            hint = categoryTitle(selectedCategory),
            highlighted = true,
            modifier = Modifier.padding(horizontal = layout.horizontalPadding),
            params = layout,
        )
        Spacer(Modifier.height(if (layout.compact) 8.dp else 12.dp))
        BookstoreCategoryTabs(
            selected = selectedCategory,
            onSelect = onCategorySelected,
            spec = layout,
        )
    }
}

/** Layout metrics of the bookstore screens, chosen from the available size (BookstoreContent). */
class BookstoreLayoutSpec(
    val compact: Boolean,
    val horizontalPadding: Dp,
    val top: Dp,
    val padding: Int,
    val searchHeight: Dp,
    val headerHeight: Dp,
    val heroTitleTop: Dp,
    val heroTextPadding: Dp,
    val contentPadding: Dp,
    val spacing: Dp,
    val bottomPadding: Dp,
) {
    /**
     * These three values derive from compact rather than being passed in, so they always change
     * together with it.
     */
    val tabWidth: Dp get() = if (compact) 54.dp else 60.dp
    val tabFontSize: Int get() = if (compact) 19 else 21
    val searchGridCardHeight: Dp get() = if (compact) 250.dp else 280.dp
}
