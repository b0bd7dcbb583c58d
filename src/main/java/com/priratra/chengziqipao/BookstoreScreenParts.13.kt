package com.priratra.chengziqipao

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Search
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Reading this before it is assigned throws UninitializedPropertyAccessException.
 */
lateinit var currentText: String

val categories = listOf("推荐", "小说", "纯爱", "男生", "女生", "新书", "完结")

@Composable
fun BookstoreSearchBox(
    query: String,
    onQueryChange: (String) -> Unit,
    hint: String,
    highlighted: Boolean,
    modifier: Modifier,
    params: BookstoreSearchParams
) {
    val focusRequester = remember { FocusRequester() }
    val keyboardController = LocalSoftwareKeyboardController.current
    // Remembered without a key, so the field keeps its own text and cursor after it first appears,
    // and later changes to query from the caller do not reset it. The cursor starts at the end of
    // the initial text.
    var queryValue by remember {
        mutableStateOf(
            TextFieldValue(
                text = query,
                selection = TextRange(query.length)
            )
        )
    }

    // Runs once when the box enters composition, so the field takes focus and opens the keyboard
    // without a tap.
    LaunchedEffect(Unit) {
        // requestFocus throws if the requester is not yet attached to a focusable node, so any
        // failure here is swallowed instead of crashing the screen.
        runCatching {
            focusRequester.requestFocus()
            keyboardController?.show()
        }
    }

    val compact = params.compact
    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(params.searchHeight)
            .clickable {
                // Tapping anywhere in the box, including the icon and padding, focuses the field
                // the same way as on first display.
                runCatching {
                    focusRequester.requestFocus()
                    keyboardController?.show()
                }
            }
            .clip(RoundedCornerShape(if (compact) 12.dp else 14.dp))
            .background(Color.White.copy(alpha = 0.94f))
            .then(
                if (highlighted) {
                    // Uses the same corner radius as the clip so the border follows the rounded
                    // background.
                    Modifier.border(
                        width = 2.dp,
                        color = Color(0xFF232323),
                        shape = RoundedCornerShape(if (compact) 12.dp else 14.dp)
                    )
                } else {
                    Modifier
                }
            )
            .padding(horizontal = if (compact) 14.dp else 16.dp, vertical = 0.dp),
        contentAlignment = Alignment.CenterStart
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Icon(
                imageVector = Icons.Rounded.Search,
                contentDescription = "搜索",
                modifier = Modifier.size(if (compact) 23.dp else 25.dp),
                tint = Color(0xFFB8B8B8)
            )
            Spacer(modifier = Modifier.width(8.dp))
            BasicTextField(
                value = queryValue,
                onValueChange = { textFieldValue ->
                    queryValue = textFieldValue
                    onQueryChange(textFieldValue.text)
                },
                modifier = Modifier
                    .weight(1f)
                    .focusRequester(focusRequester),
                textStyle = TextStyle(
                    color = Color(0xFF222222),
                    fontSize = 16.sp
                ),
                singleLine = true,
                decorationBox = { innerTextField ->
                    Box(contentAlignment = Alignment.CenterStart) {
                        // The hint shows only while the field is empty and sits under the input in
                        // the same box.
                        if (queryValue.text.isEmpty()) {
                            Text(text = hint, color = Color(0xFF97A3AC), fontSize = 16.sp)
                        }
                        innerTextField()
                    }
                }
            )
        }
    }
}

@Composable
fun BookstoreSearchInlineLoading(params: BookstoreSearchParams) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(120.dp)
            .padding(horizontal = params.horizontalPadding, vertical = 0.dp),
        contentAlignment = Alignment.Center
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            CircularProgressIndicator(
                modifier = Modifier.size(20.dp),
                color = Color(0xFF222222),
                strokeWidth = 2.dp
            )
            Spacer(modifier = Modifier.width(10.dp))
            Text(text = "正在搜索...", color = Color(0xFF777777), fontSize = 14.sp)
        }
    }
}

@Composable
fun BookstoreSearchResults(
    results: List<BookstoreViewModel.RecommendedNovel>,
    onItemClick: (BookstoreViewModel.RecommendedNovel) -> Unit,
    params: BookstoreSearchParams
) {
    // An empty list shows the empty state instead of an empty grid.
    if (results.isEmpty()) {
        BookstoreEmptyState()
        return
    }

    val compact = params.compact
    val cardHeight = params.searchGridCardHeight

    LazyVerticalGrid(
        columns = GridCells.Fixed(2),
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(
            start = params.horizontalPadding,
            top = 10.dp,
            end = params.horizontalPadding,
            bottom = params.bottomPadding
        ),
        verticalArrangement = Arrangement.spacedBy(22.dp),
        horizontalArrangement = Arrangement.spacedBy(if (compact) 14.dp else 18.dp)
    ) {
        // Each card fills its cell in one of the two fixed columns, so its width comes from the
        // grid and not from cardWidth.
        items(results) { item ->
            when (item) {
                is BookstoreViewModel.RecommendedNovel -> BookstoreGridCard(
                    book = item,
                    cardWidth = 0.dp,
                    cardHeight = cardHeight,
                    onClick = { onItemClick(item) },
                    modifier = Modifier.fillMaxWidth()
                )
            }
        }
    }
}
