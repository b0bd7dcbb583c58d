package com.priratra.chengziqipao

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

val categories = listOf("推荐", "小说", "纯爱", "男生", "女生", "新书", "完结")

@Composable
fun BookstoreSmallCoverWithTitle(
    book: BookSummary,
    modifier: Modifier,
    onClick: (BookSummary) -> Unit,
    layout: BookstoreLayoutSpec,
) {
    // The click handler covers the whole column, so tapping either the cover or the title reports
    // the same book.
    Column(
        modifier = modifier.clickable { onClick(book) },
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The cover fills the column width and its height follows the 0.72 width-to-height ratio,
        // so a 100.dp column gives a cover about 139.dp tall.
        BookCover(
            book = book,
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(0.72f),
        )
        Spacer(Modifier.height(if (layout.compact) 7.dp else 9.dp))
        // Titles stop at two lines with an ellipsis, so a long title cannot make the cell taller.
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
        // The placeholder is derived from the selected category, so it changes whenever another
        // tab is chosen.
        BookstoreSearchBox(
            query = query,
            onQueryChange = onQueryChange,
            placeholder = categoryTitle(selectedCategory),
            enabled = true,
            modifier = Modifier.padding(horizontal = layout.horizontalPadding),
            layout = layout,
        )
        Spacer(Modifier.height(if (layout.compact) 8.dp else 12.dp))
        BookstoreCategoryTabs(
            selectedKey = selectedCategory,
            onCategorySelected = onCategorySelected,
            layout = layout,
        )
    }
}
