package com.priratra.chengziqipao

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

val categories = listOf("推荐", "小说", "纯爱", "男生", "女生", "新书", "完结")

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

@Composable
fun BookstoreFourColumnSection(
    title: String,
    books: List<BookSummary>,
    onBookClick: (BookSummary) -> Unit,
    onMoreClick: (() -> Unit)?,
    layout: BookstoreLayout
) {
    // Modifier order matters here: the first 16.dp padding sits outside the border as a margin,
    // and layout.padding sits inside the background.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(16.dp)
            .border(1.dp, Color(0xFFF0F0F0), RoundedCornerShape(16.dp))
            .background(backgroundBrush())
            .padding(layout.padding)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                title,
                fontSize = if (layout.isCompact) 21.sp else 24.sp,
                fontWeight = FontWeight.Black
            )
            Spacer(Modifier.weight(1f))
            // The arrow is always shown, but it only reacts to taps when onMoreClick is non-null.
            Text(
                "›",
                fontSize = 34.sp,
                fontWeight = FontWeight.Black,
                modifier = if (onMoreClick != null) Modifier.clickable(onClick = onMoreClick) else Modifier
            )
        }
        Spacer(Modifier.height(if (layout.isCompact) 16.dp else 20.dp))
        // At most two rows of four books; a short row is filled up with spacers.
        books.chunked(4).take(2).forEach { row ->
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(layout.spacing),
                verticalAlignment = Alignment.Top
            ) {
                row.forEach { BookstoreSmallCoverWithTitle(it, Modifier.weight(1f), onBookClick, layout) }
                // Pads a short row so every cover keeps a quarter of the width. For example, 6
                // books split into rows of 4 and 2, and the second row gets 2 spacers.
                repeat(4 - row.size) { Spacer(Modifier.weight(1f)) }
            }
            // This gap also follows the last row, so it adds space at the bottom of the card.
            Spacer(Modifier.height(if (layout.isCompact) 14.dp else 18.dp))
        }
    }
}

@Composable
fun BookstoreHorizontalRecommendCard(
    title: String,
    books: ArrayList<BookSummary>,
    onBookClick: (BookSummary) -> Unit,
    modifier: Modifier = Modifier,
    onMoreClick: (() -> Unit)?,
    layout: BookstoreLayout
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(16.dp)
            .border(1.dp, Color(0xFFF0F0F0), RoundedCornerShape(16.dp))
            .background(backgroundBrush())
            .padding(layout.padding)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(title, fontSize = if (layout.isCompact) 21.sp else 24.sp, fontWeight = FontWeight.Black)
            Spacer(Modifier.weight(1f))
            // With a null onMoreClick, the label is still shown but does not react to taps.
            Text(
                "查看更多 ›",
                color = Color(0xFF333333),
                fontSize = if (layout.isCompact) 15.sp else 17.sp,
                modifier = Modifier.then(if (onMoreClick != null) Modifier.clickable(onClick = onMoreClick) else Modifier)
            )
        }
        Spacer(Modifier.height(18.dp))
        Row(
            horizontalArrangement = Arrangement.spacedBy(layout.spacing),
            verticalAlignment = Alignment.Top
        ) {
            // Shows at most five books with no padding spacers, so fewer books get wider covers.
            // For example, 3 books each take a third of the row.
            books.take(5).forEach { BookstoreSmallCoverWithTitle(it, Modifier.weight(1f), onBookClick, layout) }
        }
    }
}
