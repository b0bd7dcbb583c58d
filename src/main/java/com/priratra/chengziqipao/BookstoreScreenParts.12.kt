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
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal object BookstoreScreenParts {
    val categories = listOf("推荐", "小说", "纯爱", "男生", "女生", "新书", "完结")

    @Composable
    fun rankingWideCard(
            books: List<BookSummary>,
            onBookClick: (BookSummary) -> Unit,
            layout: BookstoreLayoutSpec,
            onMoreClick: (() -> Unit)?
    ) {
        val compact = layout.compact
        // The first padding sits outside the border and acts as a margin. layout.padding is
        // applied after the background, so it insets the content inside the card.
        Column(
                modifier = Modifier
                        .fillMaxWidth()
                        .padding(18.dp)
                        .border(1.dp, Color(0xFFF0F0F0), RoundedCornerShape(18.dp))
                        .background(backgroundBrush())
                        .padding(layout.padding),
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
                        // Each row pairs index left with left + 4, so row 0 shows ranks 1 and 5
                        // and row 3 shows ranks 4 and 8. Only the first eight books are ever
                        // shown, and rank is index + 1.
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
                                // A missing book still takes a weighted slot. This keeps the book
                                // beside it at half width when the list holds fewer than eight
                                // entries. With an empty list, the four rows hold only spacers.
                                Spacer(modifier = Modifier.weight(1f))
                            }
                        }
                    }
                }
            }
        }
    }

    @Composable
    fun rankingRow(
            rank: Int,
            summary: BookSummary,
            onClick: (BookSummary) -> Unit,
            layout: BookstoreLayoutSpec,
            modifier: Modifier,
    ) {
        val compact = layout.compact
        // A blank author, or one of these placeholder values, counts as no author. Only the bare
        // label is shown in that case.
        val author = summary.author?.trim()?.takeIf { !it.isBlank() && it != "未知" && it != "推荐" && it != "作者佚名" }
        // The row has a fixed height, so the left and right entries line up even when one title
        // wraps to two lines and the other does not.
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
                // The label text is the same for every row. Only the author suffix varies.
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
