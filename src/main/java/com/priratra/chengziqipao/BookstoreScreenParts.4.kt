package com.priratra.chengziqipao

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.AutoStories
import androidx.compose.material.icons.rounded.Bookmarks
import androidx.compose.material.icons.rounded.LibraryBooks
import androidx.compose.material.icons.rounded.LocalLibrary
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Reading this before anything assigns it throws UninitializedPropertyAccessException.
 */
object BookstoreScreenParts {
    lateinit var configTitle: String

    /**
     * Order here is the order the tabs appear in.
     */
    val categories: List<String> = listOf("推荐", "小说", "纯爱", "男生", "女生", "新书", "完结")

    /**
     * Lays every item out in one non-scrolling row with SpaceAround, so a long list squeezes the
     * items rather than scrolling.
     */
    @Composable
    fun BookstoreConfigCategoryNav(
        list: List<HomeConfigNavItem>,
        callback: (HomeConfigNavItem, String) -> Unit,
        layoutSpec: BookstoreLayoutSpec
    ) {
        // Keys already handed out within this row
        val unique = LinkedHashSet<String>()
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(14.dp))
                .border(1.dp, Color(0xFFF0F0F0), RoundedCornerShape(14.dp))
                .background(backgroundBrush())
                .padding(
                    horizontal = (if (layoutSpec.isCompact) 10 else 14).dp,
                    vertical = (if (layoutSpec.isCompact) 12 else 16).dp,
                ),
            horizontalArrangement = Arrangement.SpaceAround,
            verticalAlignment = Alignment.Top,
        ) {
            // The callback gets the key from uniqueName rather than item.key, so two items with
            // the same key can still be told apart.
            list.forEachIndexed { index, item ->
                var unique_item_key: String = uniqueName(item.key, unique)
                // Clickable sits on the whole column, so both the circle and the label below it
                // respond to taps.
                Column(
                    modifier = Modifier.clickable { callback(item, unique_item_key) },
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    // Colours cycle every four items; index 5 takes the second colour.
                    Box(
                        modifier = Modifier
                            .size((if (layoutSpec.isCompact) 56 else 66).dp)
                            .clip(CircleShape)
                            .background(
                                listOf(
                                    Color(0xFFD6C5FF),
                                    Color(0xFFCDE7F0),
                                    Color(0xFFFFC07B),
                                    Color(0xFFA8DEFF),
                                )[(index % 4)]
                            ),
                        contentAlignment = Alignment.Center,
                    ) {
                        // Falls back to the first character of the name when no title is set
                        Text(
                            text = if (item.title.isBlank()) item.name.take(1) else item.title,
                            color = Color.White,
                            fontSize = (if (layoutSpec.isCompact) 21 else 24).sp,
                            fontWeight = FontWeight.Black,
                        )
                    }
                    Spacer(modifier = Modifier.height(8.dp))
                    Text(
                        text = item.name,
                        color = Color(0xFF222222),
                        fontSize = (if (layoutSpec.isCompact) 15 else 17).sp,
                        fontWeight = FontWeight.Bold,
                        maxLines = 1,
                    )
                }
            }
        }
    }

    /**
     * Unlike the category row, this one scrolls sideways, so any number of cards keeps its fixed
     * width.
     */
    @Composable
    fun BookstoreConfigIconNav(
        modifier: Modifier,
        list: List<HomeConfigNavItem>,
        callback: (HomeConfigNavItem, String) -> Unit,
        layoutSpec: BookstoreLayoutSpec
    ) {
        // Keys already handed out within this row
        val unique = LinkedHashSet<String>()
        // Remembered so the scroll position survives recomposition.
        val scrollState = rememberScrollState()
        // Padding comes after horizontalScroll, so the 18.dp inset scrolls with the cards and
        // shows at both ends.
        Row(
            modifier = modifier
                .fillMaxWidth()
                .horizontalScroll(scrollState)
                .padding(horizontal = 18.dp),
            horizontalArrangement = Arrangement.spacedBy(14.dp),
            verticalAlignment = Alignment.Top,
        ) {
            list.forEachIndexed { index, item ->
                var unique_item_key: String = uniqueName(item.key, unique)
                // Clip comes before background and clickable so both the fill and the ripple keep
                // the rounded corners. Clickable comes before padding so the padded edge is
                // tappable too.
                Column(
                    modifier = Modifier
                        .width((if (layoutSpec.isCompact) 102 else 116).dp)
                        .height((if (layoutSpec.isCompact) 96 else 106).dp)
                        .clip(RoundedCornerShape(10.dp))
                        .background(Color.White.copy(alpha = 0.92f))
                        .clickable { callback(item, unique_item_key) }
                        .padding(
                            if (layoutSpec.isCompact) 11.dp else 14.dp,
                        ),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    Text(
                        text = item.name,
                        color = Color(0xFF242424),
                        fontSize = (if (layoutSpec.isCompact) 15 else 17).sp,
                        fontWeight = FontWeight.Black,
                        maxLines = 1,
                    )
                    Spacer(modifier = Modifier.height(5.dp))
                    Text(
                        text = item.description,
                        color = Color(0xFF999999),
                        fontSize = (if (layoutSpec.isCompact) 11 else 13).sp,
                        maxLines = 1,
                    )
                    // Pushes the icon to the bottom of the card
                    Spacer(modifier = Modifier.weight(1f))
                    // Same four-way cycle as the colours above; index 6 takes LocalLibrary.
                    val vectors = arrayOf(
                        Icons.Rounded.AutoStories,
                        Icons.Rounded.LibraryBooks,
                        Icons.Rounded.LocalLibrary,
                        Icons.Rounded.Bookmarks,
                    )
                    val vector: ImageVector = listOf(*vectors)[index % 4]
                    // Null description marks the icon as decorative, so screen readers skip it.
                    Icon(
                        imageVector = vector,
                        contentDescription = null,
                        modifier = Modifier
                            .align(Alignment.End)
                            .size((if (layoutSpec.isCompact) 23 else 26).dp),
                        tint = Color(0xFF1E2B27),
                    )
                }
            }
        }
    }

}
