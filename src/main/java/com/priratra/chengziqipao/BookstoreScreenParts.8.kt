package com.priratra.chengziqipao

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage

@JvmField
val bookstoreCategories = listOf("推荐", "小说", "纯爱", "男生", "女生", "新书", "完结")

// Hero area of a configured bookstore tab: banner image, title, read button, chrome and icon nav.
@Composable
fun BookstoreDynamicHero(
    tab: HomeConfigTab,
    title: String,
    onTitleTap: (String) -> Unit,
    tabs: List<String>,
    label: String,
    onLabelTap: (String) -> Unit,
    books: List<BookSummary>,
    onBookClick: (BookSummary) -> Unit,
    onNavClick: (String, String) -> Unit,
    spec: BookstoreLayoutSpec
) {
    val banner = tab.banner
    val nav = tab.nav
    // Invokes onBookClick only when the banner carries a book; otherwise it does nothing. The hero
    // and the read button share it.
    val clickBanner = { banner?.book?.let(onBookClick) }
    // The whole hero is tappable only for a "book" banner with a book attached. The read button
    // below uses the same condition, so the two stay in step.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Brush.verticalGradient(listOf(Color(0xFF08C576), Color(0xFF41DFA5), Color(0xFF9BE9CD))))
            .let { modifier ->
                if (banner?.type == "book" && banner.book != null) modifier.clickable(onClick = clickBanner) else modifier
            },
        contentAlignment = Alignment.TopStart
    ) {
        // Without an image or with a blank URL, only the green gradient background shows.
        if (banner?.hasImage == true && !banner.imageUrl.isBlank()) {
            AsyncImage(model = banner.imageUrl, contentDescription = banner.title, modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
            // A light scrim over the image only: 10% black at the top, clear in the middle, 8% at
            // the bottom.
            Box(
                modifier = Modifier.fillMaxSize().background(
                    Brush.verticalGradient(listOf(Color.Black.copy(alpha = 0.10f), Color.Transparent, Color.Black.copy(alpha = 0.08f)))
                )
            )
        }
        // A null or blank banner title falls back to the fixed text.
        Text(
            text = banner?.title?.takeIf { !it.isBlank() } ?: "端午嗑糖不书荒",
            modifier = Modifier
                .align(Alignment.BottomStart)
                .padding(start = (8 + spec.padding).dp, end = 136.dp, bottom = (if (spec.compact) 70 else 82).dp),
            color = Color.White, fontSize = (if (spec.compact) 23 else 27).sp, fontWeight = FontWeight.Black, lineHeight = (if (spec.compact) 28 else 32).sp, maxLines = 2, overflow = TextOverflow.Ellipsis
        )
        Box (
            modifier = Modifier
                .align(Alignment.BottomEnd)
                .padding(end = (10 + spec.padding).dp, bottom = (if (spec.compact) 50 else 62).dp)
                .clip(RoundedCornerShape(25.dp))
                .background(Color(0xFF0AA956))
                .then(if (banner?.type == "book" && banner.book != null) Modifier.clickable(onClick = clickBanner) else Modifier)
                .padding(horizontal = (if (spec.compact) 18 else 22).dp, vertical = (if (spec.compact) 7 else 9).dp)
        ) { Text("点击阅读›", color = Color.White, fontSize = (if (spec.compact) 15 else 17).sp, fontWeight = FontWeight.Black) }
        // Box stacks later children on top, so the chrome is drawn over the banner image and
        // title.
        BookstoreDynamicChrome(
            title = title,
            onTitleTap = onTitleTap,
            configTitle = tab.configTitle,
            tabs = tabs,
            label = label,
            onLabelTap = onLabelTap,
            spec = spec,
            showChrome = true
        )
        // The icon nav is drawn last and only when nav.show is true.
        if (nav?.show == true) configIconNav(Modifier.align(Alignment.BottomStart).padding(bottom = if (spec.compact) 6.dp else 10.dp), nav.items, onNavClick, spec)
    }
}
