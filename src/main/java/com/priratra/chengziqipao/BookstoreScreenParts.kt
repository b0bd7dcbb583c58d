package com.priratra.chengziqipao

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Reading this before it has been assigned throws UninitializedPropertyAccessException, so it must
 * be set before any code reads it.
 */
internal lateinit var bookstoreCacheKey: String

/**
 * Same rule as the key above: assign before the first read, or the access throws.
 */
internal lateinit var bookstoreCache: BookstoreCache

/**
 * These labels are the keys of tabKeyByLabel, so changing or adding one here needs a matching
 * branch below.
 */
internal val categories = listOf("推荐", "小说", "纯爱", "男生", "女生", "新书", "完结")
/**
 * associateWith keeps the order of categories. The else branch never runs for the seven labels
 * listed. Each value equals the stableKey of one tab in homeConfig, so a rename must be made in
 * both places.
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
 * loadMoreQuery holds a {page} placeholder, and loadMorePageSize is set alongside it.
 */
internal val homeConfig = HomeConfig(
    tabs = listOf(
        HomeConfigTab(
            stableKey = "recommend",
            name = "推荐",
            selectedText = "原点序列",
            banner = HomeConfigBanner(
                title = "败的世界，这死不瞑目！",
                kicker = "免费阅读",
                imageUrl = "https://cdn.example/banner_image/5.jpg",
                bookId = 1430
            ),
            nav = HomeConfigNav(
                items = listOf(
                    HomeConfigNavItem(
                        title = "甜度爆表",
                        subTitle = "糖分超标",
                        badge = null,
                        iconSize = 20,
                        iconKey = "book",
                        contentTitle = "甜度爆表",
                        query = "/api/books?category=female&page=1&pageSize=30"
                    ),
                    HomeConfigNavItem(
                        title = "精品言情",
                        subTitle = "一周就刷完",
                        badge = null,
                        iconSize = 20,
                        iconKey = "list",
                        contentTitle = "精品言情",
                        query = "/api/books?category=female&page=2&pageSize=30"
                    ),
                    HomeConfigNavItem(
                        title = "入眠轻松",
                        subTitle = "听听有声",
                        badge = null,
                        iconSize = 20,
                        iconKey = "heart_book",
                        contentTitle = "入眠轻松",
                        query = "/api/books?category=fiction&page=1&pageSize=30"
                    ),
                )
            ),
            sections = listOf(
                HomeConfigSection(
                    stableKey = "recommend_hot",
                    title = "热门推荐",
                    kind = "grid_2_column",
                    query = "/api/books?tab=recommend&page=1&pageSize=10",
                    contentTitle = "热门推荐",
                    contentQuery = "/api/books?tab=recommend&page=1&pageSize=30"
                ),
                HomeConfigSection(
                    stableKey = "recommend_weekly",
                    title = "本周必读",
                    kind = "weekly",
                    contentTitle = "本周必读",
                    contentQuery = "/api/books?tab=recommend&page=1&pageSize=30",
                    loadMoreQuery = "/api/books?tab=recommend&page={page}&pageSize=5",
                    loadMorePageSize = 5
                ),
                HomeConfigSection(
                    stableKey = "recommend_finished",
                    title = "完结精选",
                    kind = "grid_4x2",
                    query = "/api/books?category=finished&page=1&pageSize=8",
                    contentTitle = "完结精选",
                    contentQuery = "/api/books?category=finished&page=1&pageSize=30"
                ),
            )
        ),
        HomeConfigTab(
            stableKey = "fiction",
            name = "小说",
            selectedText = "未知的",
            banner = HomeConfigBanner(
                title = "高分小说，一口气看完",
                kicker = "立即阅读",
                imageUrl = "https://cdn.example/banner_image/6.jpg",
                bookId = 1877
            ),
            sections = listOf(
                HomeConfigSection(
                    stableKey = "fiction_rank",
                    title = "榜单",
                    kind = "rank_tabs",
                    contentTitle = "小说榜单",
                    contentQuery = "/api/books?category=fiction&page=1&pageSize=30",
                    tabs = listOf(HomeConfigSectionTab())
                ),
                HomeConfigSection(
                    stableKey = "fiction_quality",
                    title = "精品小说",
                    kind = "grid_4x2",
                    query = "/api/books?category=fiction&page=1&pageSize=8",
                    contentTitle = "精品小说",
                    contentQuery = "/api/books?category=fiction&page=1&pageSize=30"
                ),
                HomeConfigSection(
                    stableKey = "fiction_refresh",
                    title = "换一换推荐",
                    kind = "weekly",
                    contentTitle = "更多小说",
                    contentQuery = "/api/books?category=fiction&page=1&pageSize=30",
                    loadMoreQuery = "/api/books?category=fiction&page={page}&pageSize=5",
                    loadMorePageSize = 6
                ),
            )
        ),
        HomeConfigTab(
            stableKey = "danmei",
            name = "纯爱",
            selectedText = "大夏钦天监",
            banner = HomeConfigBanner(
                title = "旧日苦难已故，新生爱意",
                kicker = "免费阅读",
                imageUrl = "https://cdn.example/banner_image/7.jpg",
                bookId = 1876
            ),
            badgeNav = HomeConfigNav(
                items = listOf(
                    HomeConfigNavItem(title = "现代纯恋", subTitle = null, badge = "现", iconSize = 26, iconKey = null, contentTitle = "现代纯恋", query = "/api/books?category=danmei&page=1&pageSize=30"),
                    HomeConfigNavItem(title = "古代纯恋", subTitle = null, badge = "古", iconSize = 26, iconKey = null, contentTitle = "古代纯恋", query = "/api/books?category=danmei&page=2&pageSize=30"),
                    HomeConfigNavItem(title = "快穿重生", subTitle = null, badge = "快", iconSize = 26, iconKey = null, contentTitle = "快穿重生", query = "/api/books?category=danmei&page=3&pageSize=30"),
                    HomeConfigNavItem(title = "免费专区", subTitle = null, badge = "免", iconSize = 26, iconKey = null, contentTitle = "免费专区", query = "/api/books?category=danmei&page=4&pageSize=30"),
                )
            ),
            sections = listOf(
                HomeConfigSection(
                    stableKey = "danmei_modern",
                    title = "现代纯恋",
                    kind = "grid_4x2",
                    query = "/api/books?category=danmei&page=1&pageSize=8",
                    contentTitle = "现代纯恋",
                    contentQuery = "/api/books?category=danmei&page=1&pageSize=30"
                ),
                HomeConfigSection(
                    stableKey = "danmei_ancient",
                    title = "古代纯恋",
                    kind = "grid_4x2",
                    query = "/api/books?category=danmei&page=2&pageSize=8",
                    contentTitle = "古代纯恋",
                    contentQuery = "/api/books?category=danmei&page=2&pageSize=30"
                ),
                HomeConfigSection(
                    stableKey = "danmei_weekly",
                    title = "本周必读",
                    kind = "weekly",
                    contentTitle = "纯爱必读",
                    contentQuery = "/api/books?category=danmei&page=1&pageSize=30",
                    loadMoreQuery = "/api/books?category=danmei&page={page}&pageSize=5",
                    loadMorePageSize = 5
                ),
            )
        ),
        HomeConfigTab(
            stableKey = "male",
            name = "男生",
            selectedText = "重生魔修开局捡到一颗尸星球",
            banner = HomeConfigBanner(
                title = "热血逆袭，强者归来",
                kicker = "免费阅读",
                imageUrl = "https://cdn.example/banner_image/8.jpg",
                bookId = 730
            ),
            badgeNav = HomeConfigNav(
                items = listOf(
                    HomeConfigNavItem(title = "分类", subTitle = null, badge = "分", iconSize = 26, iconKey = null, contentTitle = "男生分类", query = "/api/books?category=male&page=1&pageSize=30"),
                    HomeConfigNavItem(title = "榜单", subTitle = null, badge = "榜", iconSize = 26, iconKey = null, contentTitle = "男生榜单", query = "/api/books?category=male&page=1&pageSize=30"),
                    HomeConfigNavItem(title = "完结", subTitle = null, badge = "完", iconSize = 26, iconKey = null, contentTitle = "男生完结", query = "/api/books?category=finished&page=1&pageSize=30"),
                    HomeConfigNavItem(title = "新书", subTitle = null, badge = "新", iconSize = 26, iconKey = null, contentTitle = "男生新书", query = "/api/books?category=new&page=1&pageSize=30"),
                )
            ),
            sections = listOf(
                HomeConfigSection(
                    stableKey = "male_hot",
                    title = "热门推荐",
                    kind = "grid_4x2",
                    query = "/api/books?category=male&page=1&pageSize=8",
                    contentTitle = "热门推荐",
                    contentQuery = "/api/books?category=male&page=1&pageSize=30"
                ),
                HomeConfigSection(
                    stableKey = "male_counterattack",
                    title = "逆转命运，外挂加载中",
                    kind = "grid_4x2",
                    query = "/api/books?category=male&page=2&pageSize=8",
                    contentTitle = "逆转命运",
                    contentQuery = "/api/books?category=male&page=2&pageSize=30"
                ),
                HomeConfigSection(
                    stableKey = "male_weekly",
                    title = "本周必读",
                    kind = "weekly",
                    contentTitle = "本周必读",
                    contentQuery = "/api/books?category=male&page=1&pageSize=30",
                    loadMoreQuery = "/api/books?category=male&page={page}&pageSize=5",
                    loadMorePageSize = 6
                ),
            )
        ),
        buildHomeTab("女生", "female", "我女奥特曼开局被伯获得选择系统"),
        buildHomeTab("新书", "new", "搜索最新上线小说"),
        buildHomeTab("完结", "finished", "搜索已完结小说"),
    )
)

/**
 * Arguments are positional, so their order must follow BookListSpec's constructor. Each key must
 * be unique for the lookup below.
 */
internal val bookLists = listOf(
    BookListSpec("sweet", "甜度爆表", "female", 1, 6, 8),
    BookListSpec("romance", "精品言情", "female", 2, 6, 8),
    BookListSpec("sleep", "入眠轻松", "finished", 1, 6, 8),
    BookListSpec("modern", "现代纯恋", "danmei", 1, 8, 8),
    BookListSpec("ancient", "古代纯恋", "danmei", 2, 8, 8),
    BookListSpec("rebirth", "快穿重生", "fiction", 2, 8, 8),
    BookListSpec("free", "免费专区", null, 3, 8, 4),
    BookListSpec("male_hot", "男生热门推荐", "male", 1, 8, 8),
    BookListSpec("male_finished", "男生完结", "finished", 1, 8, 8),
    BookListSpec("male_new", "男生新书", "new", 1, 8, 8),
    BookListSpec("weekly", "本周必读", "male", 2, 8, 8),
)

/**
 * If two specs shared a key, associateBy would keep only the last one and the earlier one would be
 * unreachable by key.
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
    // Splits the books into rows of at most two. For example, five books give rows of 2, 2 and 1.
    // An empty list draws no rows at all.
    books.chunked(2).forEach { rowBooks ->
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = layout.horizontalPadding, vertical = if (layout.compact) 4.dp else 6.dp),
            horizontalArrangement = Arrangement.spacedBy(if (layout.compact) 14.dp else 18.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Equal weights give each card half of the row width left after padding and spacing.
            rowBooks.forEach { book ->
                BookstorePosterBookCard(
                    summary = book,
                    modifier = Modifier.weight(1f),
                    onClick = onBookClick,
                    layout = layout,
                )
            }
            // Only the final row can hold a single book, because chunked fills every earlier row
            // with two.
            if (rowBooks.size == 1) {
                // Without this weighted filler, the lone card's weight would claim the whole row,
                // and it would draw twice as wide as the cards above it.
                Spacer(modifier = Modifier.weight(1f))
            }
        }
    }
}
