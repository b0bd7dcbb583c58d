package com.priratra.chengziqipao

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

val categories =
    listOf("推荐", "小说", "纯爱", "男生", "女生", "新书", "完结")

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
        // Box children draw in order, so the cover comes first, then the gradient, then the score
        // text on top.
        Box {
            // Width-to-height ratio of 0.78 gives a portrait cover that scales with the card
            // width.
            BookCover(summary, modifier = Modifier.fillMaxWidth().aspectRatio(0.78f))
            // Darkens the bottom 52dp of the cover so the white score text stays readable on light
            // covers.
            Box(
                modifier = Modifier
                    .align(Alignment.BottomStart)
                    .fillMaxWidth()
                    .height(52.dp)
                    .background(
                        Brush.verticalGradient(listOf(Color.Transparent, Color.Black.copy(alpha = 0.55f))),
                    ),
            )
            // The score is 9.1, 9.2 or 9.3, picked by id mod 3; for example id 5 gives 5 % 3 = 2,
            // so 9.3. Negative ids are clamped to 0 first, so they show 9.1 rather than a lower
            // score from a negative remainder. take(3) keeps only "9.x" whatever extra digits the
            // Double's toString adds.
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
        // An empty author still takes one line of height, so cards stay aligned.
        Text(author, color = Color(0xFF9A9A9A), fontSize = if (layout.compact) 13.sp else 15.sp, lineHeight = if (layout.compact) 19.sp else 22.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
    }
}
