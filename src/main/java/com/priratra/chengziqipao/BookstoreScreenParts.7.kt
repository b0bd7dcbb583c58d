package com.priratra.chengziqipao

import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Default category tab labels of the bookstore screen.
val defaultBookstoreCategories: List<String> = listOf("推荐", "小说", "纯爱", "男生", "女生", "新书", "完结")

@Composable
fun BookstoreDynamicCategoryTabs(
    tabs: List<HomeConfigTab>,
    selectedTab: String,
    onTabSelected: (String) -> Unit,
    spec: BookstoreSearchParams,
    dark: Boolean
) {
    val scrollState = rememberScrollState()
    // Padding is applied after horizontalScroll, so it sits inside the scrolled content and
    // scrolls away with the tabs instead of staying fixed at the edges.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .horizontalScroll(scrollState)
            .padding(start = spec.horizontalPadding, end = spec.horizontalPadding, top = 0.dp, bottom = 0.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        // Each tab has a fixed width of spec.tabWidth, so long lists overflow into the scroll.
        tabs.forEach { item ->
            Column(
                modifier = Modifier
                    .width(spec.tabWidth)
                    .clickable { onTabSelected(item.title) }
                    .padding(start = 0.dp, top = 0.dp, end = 0.dp, bottom = 2.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Selection is matched by title string, so duplicate titles highlight together,
                // and a selectedTab matching no title highlights none.
                val selected = selectedTab == item.title
                Text(
                    text = item.title,
                    color = if (selected) {
                        if (dark) Color.White else Color(0xFF202020)
                    } else {
                        // In dark mode unselected tabs differ from the selected one only by a
                        // slight alpha drop.
                        if (dark) Color.White.copy(alpha = .92f) else Color(0xFF9B9B9B)
                    },
                    fontSize = (spec.tabFontSize).sp,
                    fontWeight = FontWeight.Black,
                    maxLines = 1
                )
                // The spacer and the mark line below are laid out for every tab, with a blank for
                // unselected ones, so all tabs keep the same height when the selection moves.
                Spacer(modifier = Modifier.height(if (spec.compact) 1.dp else 3.dp))
                // Underline mark shown only under the selected tab
                Text(
                    text = if (selectedTab == item.title) "⌣" else " ",
                    color = if (dark) Color.White else Color(0xFF202020),
                    fontSize = if (spec.compact) 14.sp else 16.sp,
                    fontWeight = FontWeight.Black,
                    lineHeight = 11.sp
                )
            }
        }
    }
}

@Composable
fun BookstoreDynamicChrome(
    query: String,
    onQueryChange: (String) -> Unit,
    title: String,
    tabs: List<HomeConfigTab>,
    selectedTab: String,
    onTabSelected: (String) -> Unit,
    spec: BookstoreSearchParams,
    dark: Boolean = false
) {
    val topOffset = if (spec.compact) 18.dp else 22.dp
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = topOffset),
        horizontalAlignment = Alignment.Start
    ) {
        // A blank title falls back to categoryTitle(selectedTab), so the search box label follows
        // the selected tab.
        BookstoreSearchBox(
            query = query,
            onQueryChange = onQueryChange,
            title = if (title.isBlank()) categoryTitle(selectedTab) else title,
            light = !dark,
            modifier = Modifier.padding(horizontal = spec.horizontalPadding, vertical = 0.dp),
            spec = spec
        )
        Spacer(modifier = Modifier.height(if (spec.compact) 8.dp else 12.dp))
        BookstoreDynamicCategoryTabs(tabs, selectedTab, onTabSelected, spec, dark)
    }
}
