package com.priratra.chengziqipao

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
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
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage

internal object BookstoreScreenParts {
    /**
     * These live on the object, so they outlive any one composition and are shared by every
     * caller.
     */
    var savedText: String? = null
    var savedState: BookstoreSavedState? = null

    // Bookstore tab labels
    val bookstoreTabs = listOf(
        "\u63a8\u8350",
        "\u5c0f\u8bf4",
        "\u7eaf\u7231",
        "\u7537\u751f",
        "\u5973\u751f",
        "\u65b0\u4e66",
        "\u5b8c\u7ed3"
    )

    @Composable
    fun BookstoreConfigSlimBanner(
        banner: HomeConfigBanner?,
        cover: BookSummary?,
        onBook: (BookSummary) -> Unit,
        layout: BookstoreLayoutSpec
    ) {
        val compact = layout.isCompact
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(if (compact) 76.dp else 88.dp)
                .clip(RoundedCornerShape(18.dp))
                .background(Brush.horizontalGradient(listOf(Color(0xFFE7FFF0), Color(0xFFFFF7D6))))
                .then(
                    if (banner?.type == "book" && banner.target != null) {
                        // A "book" banner with a target takes priority over the cover, and it
                        // opens a BookSummary that carries only that bookId.
                        Modifier.clickable { onBook(BookSummary().apply { bookId = banner.target }) }
                    } else if (cover != null) {
                        Modifier.clickable { onBook(cover) }
                    } else {
                        Modifier
                    }
                ),
            contentAlignment = Alignment.TopStart
        ) {
            // This is true only when the banner exists and its imageUrl is non-null and non-blank.
            // A null banner compares null to false and falls through to the cover.
            if (banner?.imageUrl?.isNullOrBlank() == false) {
                AsyncImage(
                    model = banner.imageUrl,
                    contentDescription = banner.alt,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop
                )
            } else {
                // With no usable image and no cover, only the gradient is drawn.
                cover?.let {
                    BookCover(
                        item = it,
                        modifier = Modifier.fillMaxSize()
                    )
                }
            }
        }
    }

    @Composable
    fun BookstoreConfigSquareNav(
        items: List<HomeConfigNavItem>,
        onNav: (HomeConfigNavItem, String) -> Unit,
        layout: BookstoreLayoutSpec
    ) {
        val compact = layout.isCompact
        // This set is rebuilt on every composition, so keys are checked only against items of this
        // row, in list order.
        val names = LinkedHashSet<String>()
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(16.dp))
                .border(1.dp, Color(0xFFF0F0F0), RoundedCornerShape(16.dp))
                .background(backgroundBrush())
                .padding(horizontal = if (compact) 18.dp else 22.dp, vertical = if (compact) 14.dp else 18.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top
        ) {
            items.forEachIndexed { index, item ->
                // Each item's key is made unique within this row before it is passed on
                val target = uniqueName(item.key, names)
                Column(
                    modifier = Modifier.clickable { onNav(item, target) },
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Box(
                        modifier = Modifier
                            .size(if (compact) 52.dp else 58.dp)
                            .clip(RoundedCornerShape(14.dp))
                            .background(
                                listOf(
                                    Color(0xFF1F1F1F),
                                    Color(0xFFFF405A),
                                    Color(0xFF08B5A4),
                                    Color(0xFF168FF6)
                                )[index % 4]
                            ),
                        contentAlignment = Alignment.Center
                    ) {
                        // When there is no title, the badge is the first character of the name, or
                        // empty if the name is empty.
                        val badge = if (item.title.isNullOrBlank()) item.name.take(1) else item.title
                        Text(badge, color = Color.White, fontSize = if (compact) 21.sp else 24.sp, fontWeight = FontWeight.Black)
                    }
                    Spacer(Modifier.height(8.dp))
                    // A single line keeps every column the same height, so the SpaceBetween row
                    // stays aligned.
                    Text(item.name, fontSize = if (compact) 15.sp else 17.sp, fontWeight = FontWeight.Bold, maxLines = 1)
                }
            }
        }
    }

}
