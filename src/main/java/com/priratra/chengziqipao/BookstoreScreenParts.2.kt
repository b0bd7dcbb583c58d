package com.priratra.chengziqipao

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import java.util.regex.Pattern

val categories = listOf("推荐", "小说", "纯爱", "男生", "女生", "新书", "完结")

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
        // The refresh label shows only for an external store and is clickable only when onRefresh
        // is set.
        Row(verticalAlignment = Alignment.CenterVertically) { Text("本周必读", color = Color(0xFFE8771B), fontSize = if (spec.isCompact) 24.sp else 28.sp, fontWeight = FontWeight.Black); Spacer(Modifier.weight(1f)); if (isExternalStore) Text("换一换 ⇳", modifier = Modifier.then(if (onRefresh == null) Modifier else Modifier.clickable { onRefresh() }), color = Color(0xFF333333), fontSize = if (spec.isCompact) 16.sp else 18.sp) }
        Spacer(Modifier.height(16.dp))
        // With an empty list, no featured row and no small covers are drawn.
        if (first != null) Row(Modifier.fillMaxWidth().clickable { onClick(first) }, verticalAlignment = Alignment.Top) {
            BookCover(first, Modifier.size(if (spec.isCompact) 82.dp else 96.dp, if (spec.isCompact) 110.dp else 128.dp))
            Spacer(Modifier.width(18.dp))
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) { Text(first.title, fontSize = if (spec.isCompact) 20.sp else 24.sp, fontWeight = FontWeight.Normal, maxLines = 1, overflow = TextOverflow.Ellipsis); Spacer(Modifier.height(8.dp)); Text(first.description ?: "都说闻书王对裴将臣一往情深，众人皆知。", color = Color(0xFF707070), fontSize = if (spec.isCompact) 15.sp else 17.sp, lineHeight = if (spec.isCompact) 22.sp else 25.sp, maxLines = 3, overflow = TextOverflow.Ellipsis); Spacer(Modifier.height(10.dp)); Text(bookingOrUrl(first), color = Color(0xFF777777), fontSize = 15.sp) }
        }
        Spacer(Modifier.height(20.dp))
        // Books 2 to 5 appear as equal-width small covers under the featured first book.
        Row(horizontalArrangement = Arrangement.spacedBy(16.dp), verticalAlignment = Alignment.Top) { books.drop(1).take(4).forEach { BookstoreSmallCoverWithTitle(it, Modifier.weight(1f), onClick, spec) } }
    }
}


// Heuristic rating of how usable a book's cover URL is; higher is better.
fun coverScore(summary: BookSummary): Int {
    val raw = summary.coverUrl?.trim().orEmpty()
    // With no URL, a book with a positive id still outranks any entry without an id.
    if (raw.isBlank()) return if (summary.id > 0) 8 else -100
    val v = raw.lowercase()
    var score = if (summary.id > 0) 50 else 40
    if (v.contains("/api/image") || v.contains("/image/")) score += 14
    if (v.startsWith("https://")) score += 8
    if (v.contains("r2") || v.contains("raw/") || v.contains("master/") || v.contains("original")) score += 14
    if (Pattern.compile("\\.(jpg|jpeg|png|webp)(\\?|$)").matcher(v).find()) score += 6
    // Matches a known width only as a whole number, so "1080" inside "210800" does not count.
    val width = Pattern.compile("(?:^|[^\\d])(240|300|360|480|500|600|720|800|960|1080|1200)(?:[^\\d]|$)").matcher(v).let { m -> if (m.find()) m.group(1).toIntOrNull() else null }
    // Adds width/40, capped at 30. For example, 480 adds 12 and 1200 adds 30.
    if (width != null) score += (width / 40).coerceAtMost(30)
    // This penalty outweighs most bonuses, so placeholder images rank near blank ones.
    if (v.contains("default") || v.contains("placeholder") || v.contains("nocover") || v.contains("no-cover")) score -= 90
    return score
}

// Deterministic shuffle seeded by a string that avoids placing books with similar titles next to each other.
fun shuffleBySeed(list: List<BookSummary>, seed: String): List<BookSummary> {
    // Lists with fewer than 3 books are returned unchanged.
    if (list.size < 3) return list
    // The same seed always yields the same order, because the Random is seeded from the string's
    // hashCode.
    val rnd = kotlin.random.Random(seed.hashCode().toLong())
    // Fisher–Yates shuffle: each index swaps with a random index at or below it.
    val base = list.toMutableList().also { books -> for (i in books.size - 1 downTo 1) { val j = rnd.nextInt(i + 1); val t = books[i]; books[i] = books[j]; books[j] = t } }
    val used = mutableListOf<BookSummary>()
    val pool = base.toMutableList()
    while (pool.isNotEmpty()) {
        val prev = used.lastOrNull()
        val index = pool.indices.firstOrNull { candidate ->
            if (prev == null) true else {
                val a = normalizeTitle(prev.title)
                val b = normalizeTitle(pool[candidate].title)
                // Titles shorter than 2 characters after normalizing never count as similar.
                a.length < 2 || b.length < 2 || (a != b && !a.startsWith(b) && !b.startsWith(a))
            }
        } ?: 0
        used.add(pool.removeAt(index))
    }
    return used.distinctSorted()
}
