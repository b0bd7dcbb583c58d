package com.priratra.chengziqipao

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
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

var cachedState: BookstoreState? = null
val categories = listOf("推荐", "小说", "纯爱", "男生", "女生", "新书", "完结")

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

    // A banner that targets a book wins over the fallback summary, so the callback receives either
    // a target ID or a BookSummary and must accept both.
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
            Modifier.clickable { openBanner() }
        } else {
            Modifier
        }
    val colors = arrayOf(Color.Transparent, Color.Black.copy(alpha = 0.16f), Color.Black.copy(alpha = 0.54f))
    val sizeModifier = Modifier.fillMaxWidth().height(height)
    val clippedModifier = sizeModifier.clip(RoundedCornerShape(cornerRadius))
    Box(modifier = clippedModifier.background(Color(0xFFEAF7EA)).then(clickModifier), contentAlignment = Alignment.TopStart) {
        val imageUrl = banner?.imageUrl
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
        // The overlay runs from transparent at the top to 54% black at the bottom so the white
        // text stays readable over any image.
        Box(modifier = overlayModifier.background(Brush.verticalGradient(gradientColors)))
        // The title and read button appear only for a banner with a non-blank title, never for a
        // summary-only fallback.
        if (banner != null && !banner.title.isBlank()) {
            // The 118dp end padding keeps the title clear of the read button drawn at the bottom
            // end.
            val titleModifier = Modifier.align(Alignment.BottomStart).padding(start = left, end = 118.dp, bottom = bottom)
            // Line height is the font size plus 5, e.g. 20sp gives 25sp and 23sp gives 28sp.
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

@Composable
fun BookstoreConfigImageBannerCarousel(
    banners: List<HomeConfigBanner>,
    summary: BookSummary?,
    onBannerClick: (Any?) -> Unit,
    layoutSpec: BookstoreLayoutSpec
) {
    val enabledBanners = ArrayList<HomeConfigBanner>()
    for (element in banners) {
        if (element.enabled && (!element.imageUrl.isBlank())) {
            enabledBanners.add(element)
        }
    }
    // With no usable banner, no pager is created; the single banner shows the summary cover, or
    // only the background if the summary is null too.
    if (enabledBanners.isEmpty()) {
        BookstoreConfigImageBanner(null, summary, onBannerClick, layoutSpec)
        return
    }
    // Page count comes from the filtered list, not from the raw banners.
    val pagerState = rememberPagerState(pageCount = { enabledBanners.size })

    val bannerKeys = ArrayList<String>(enabledBanners.size)
    for (item in enabledBanners) {
        bannerKeys.add(item.imageUrl + item.targetId)
    }
    // Restarts auto-scrolling whenever the set of banners changes
    LaunchedEffect(bannerKeys) { PagerAutoScroll(enabledBanners, pagerState) }
    val compact = layoutSpec.compact
    val widthModifier = Modifier.fillMaxWidth()
    // These heights match the single banner's heights, so each page fills the pager exactly.
    val sizeModifier = widthModifier.height(if (compact) 204.dp else 230.dp)
    val modifier = sizeModifier.clip(RoundedCornerShape(16.dp))

    HorizontalPager(state = pagerState, modifier = modifier) { page ->
        BookstoreConfigImageBanner(enabledBanners[page], summary, onBannerClick, layoutSpec)
    }
}
