package com.priratra.chengziqipao

import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

var categoryCache: BookstoreCategoryCache? = null

val categories = listOf("推荐", "小说", "纯爱", "男生", "女生", "新书", "完结")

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

fun backgroundBrush(): Brush = Brush.verticalGradient(listOf(Color(0xFFFFFFFF), Color(0xFFFFF5EC), Color(0xFFF0F8F2)))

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
                // A blank mark on unselected tabs keeps every tab the same height.
                Text(if (selected == category) "⌣" else " ", fontSize = if (spec.compact) 14.sp else 16.sp, color = Color(0xFF202020), fontWeight = FontWeight.Black, lineHeight = 11.sp)
            }
        }
    }
}

data class BookstoreCategoryCache(
    val category: String,
    val categorySectionTitle: String,
    val hero: SpotlightCardSpec,
    val banners: List<BannerSpec>,
    val list: List<BookSummary>,
    val spotlightGroups: List<SpotlightGroupSpec>
)

fun pickUnique(home: List<BookSummary>, seen: Set<String>, count: Int): ArrayList<BookSummary> {
    val out = ArrayList<BookSummary>()
    /**
     * Works on a copy so the caller's seen set is left unchanged.
     */
    val localSeen = seen.toMutableSet()
    val sorted = home.distinctSorted()
    for (book in sorted) {
        val key = book.dedupKey()
        if (localSeen.add(key)) {
            out += book
        }
        if (out.size >= count) break
    }
    // Not enough unseen books: fill up with already seen ones, still without duplicates
    if (out.size < count) {
        // The second pass ignores seen and checks only against out. The result can still be
        // shorter than count when home has too few distinct keys.
        for (book in sorted) {
            val key = book.dedupKey()
            if (out.any { it.dedupKey() == key }) continue
            out += book
            if (out.size >= count) break
        }
    }
    return out
}

fun List<BookSummary>.distinctSorted(): List<BookSummary> {
    if (size < 2) return this
    // distinctBy keeps the first occurrence in input order, before sorting. Sorting puts books
    // with a cover first, then higher recommendCount, then higher stats, then title.
    return distinctBy { book ->
        book.dedupKey()
    }.sortedWith(compareByDescending<BookSummary> { it.cover.isNotBlank() }.thenByDescending { it.recommendCount }.thenByDescending { it.stats }.thenBy { it.title })
}

fun dedupKeys(list: ArrayList<BookSummary>): Set<String> = list.map { book -> book.dedupKey() }.toSet()

fun BookSummary.dedupKey(): String = when {
    // The prefixes keep ids, URLs and titles from matching each other. An id wins over a differing
    // URL.
    id > 0 -> "id:$id"
    !sourceUrl.isNullOrBlank() -> "url:$sourceUrl"
    else -> "title:$title|${author.orEmpty()}"
}

fun buildHomeTab(title: String, category: String, subtitle: String): HomeConfigTab {
    val cover = when (category) {
        "female" -> "https://cdn.example/banner_image/5.jpg"
        "finished" -> "https://cdn.example/banner_image/5.jpg"
        "new" -> "https://cdn.example/banner_image/6.jpg"
        else -> "https://cdn.example/banner_image/5.jpg"
    }
    val count = when (category) {
        "new" -> 1320
        "female" -> 1762
        "finished" -> 491
        else -> null
    }
    return HomeConfigTab(
        id = category,
        title = title,
        subtitle = subtitle,
        banner = HomeConfigBanner(title, "免费阅读", cover, count),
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
                "/api/books?category=$category&page={page}&pageSize=5", 6, null
            )
        )
    )
}

fun normalizeTitle(title: String): String {
    // Punctuation is removed first so the suffix patterns still match. Example: "《大夏·钦天监》第十章"
    // becomes "大夏钦天".
    val noPunct = title.replace("[《》“”\"'：:，,。！？!?\\s\\-—_·\\[\\]（）()]".toRegex(), "")
    // Everything from the first "之" onward is dropped, even in the middle of a title.
    return noPunct.replace("第[一二三四五六七八九十百千万零\\d]+章.*$".toRegex(), "").replace("外传.*$".toRegex(), "").replace("之.*$".toRegex(), "").trim().take(4)
}

// Shifts the first page=N query value by step, or appends page=step+1 when there is none
fun incrementPage(step: Int, source: String): String {
    // Only the first page value is changed. Example: step 3 on "/x?page=2&s=1" gives
    // "/x?page=5&s=1". A digit run too long for Int falls back to 1.
    val match = Regex("([?&]page=)(\\d+)").find(source)
    if (match != null) {
        val old = match.groupValues[2].toIntOrNull() ?: 1
        val range = match.groups[2]!!.range
        return source.replaceRange(range.first, range.last + 1, (old + step).toString())
    }
    // With no page value the source counts as page 1, so step 1 on "/x" gives "/x?page=2".
    return source + (if (source.contains("?")) "&" else "?") + "page=" + (step + 1)
}

fun uniqueName(src: String, used: LinkedHashSet<String>): String {
    if (src.isBlank()) return src
    var name = src
    var step = 1
    // Every candidate is built from src, not from the previous one, so step 2 on "/a?page=1" gives
    // page=3. At most 13 names are tried, and the last one is returned even if it was not added.
    while (!used.add(name) && step <= 12) {
        name = incrementPage(step, src)
        step++
    }
    return name
}

fun uniqueSectionKey(section: HomeConfigSection?, used: MutableSet<String>): String? {
    if (section == null) return null
    // Uses the first non-blank of id, key, then the tab keys. Returns null when all are blank.
    val base = listOf(section.id, section.key, *section.tabs.map { it.key }.toTypedArray()).firstOrNull { it.isNotBlank() } ?: return null
    var name = base
    var step = 1
    while (!used.add(name) && step <= 12) {
        name = incrementPage(step, base)
        step++
    }
    return name
}
