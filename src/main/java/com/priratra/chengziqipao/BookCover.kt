/*
 * Draws a book's cover as a gradient block showing the start of the title, with the cover image
 * laid over it when a URL can be found. BookCover picks that URL and stacks the image above
 * CoverBlock, so the block shows through wherever no image is drawn.
 */
package com.priratra.chengziqipao

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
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

@Composable
fun BookCover(summary: BookSummary, modifier: Modifier, circle: Boolean = false) {
    val shape = if (circle) CircleShape else RoundedCornerShape(8.dp)
    // Audio books and books with a sourceId use the audio API's base; others use the novel
    // catalog's.
    val base = when {
        summary.type == "audio" -> ApiConfig.sourceBaseUrl()
        summary.sourceId.isNullOrBlank() -> ApiConfig.catalogBaseUrl()
        else -> ApiConfig.sourceBaseUrl()
    }
    // A non-blank coverUrl wins; otherwise a positive id builds the API path, e.g. id 42 gives
    // base + "/api/books/42/cover". With neither, the value is null and only the gradient block
    // shows.
    val coverUrl = summary.coverUrl
        ?.takeIf { it.isNotBlank() }
        ?: summary.id.takeIf { it > 0 }?.let { "$base/api/books/$it/cover" }
    val cacheKey = listOf(
        summary.id.toString(),
        summary.sourceUrl.orEmpty(),
        coverUrl.orEmpty(),
        summary.title
    ).joinToString("|")
    // CoverBlock is drawn first, so the image covers it.
    Box(modifier.clip(shape), contentAlignment = Alignment.TopStart) {
        CoverBlock(summary.title, Modifier.fillMaxSize(), circle)
        if (coverUrl != null) {
            // Any change of id, source URL, cover URL or title recreates the image, so a reused
            // slot does not keep the previous book's picture.
            key(cacheKey) {
                AsyncImage(
                    model = coverUrl,
                    contentDescription = summary.title,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop
                )
            }
        }
    }
}

@Composable
fun CoverBlock(title: String, modifier: Modifier, circle: Boolean) {
    val shape = if (circle) CircleShape else RoundedCornerShape(8.dp)
    Box(modifier.clip(shape).background(Brush.linearGradient(listOf(Color(0xFFB62323), Color(0xFFE0B044), Color(0xFF2D2F31)))).padding(8.dp), contentAlignment = Alignment.Center) {
        // Only the first four characters of the title, on at most two lines.
        Text(title.take(4), color = Color.White, fontSize = 13.sp, fontWeight = FontWeight.Bold, overflow = TextOverflow.Ellipsis, maxLines = 2)
    }
}
