/*
 * Draws one tappable row of an episode list for a lazy list: the instance holds the list, colours
 * and callbacks, and invoke is called per index to render that row and the gap after it. A tap
 * passes the book, the whole list and the index on, straight to onItemClick or, when that is null,
 * to onItemContent launched in the given coroutine scope with a null last argument. Each row shows
 * a 1-based episode label, a one-line title and a headphones icon.
 */
package com.priratra.chengziqipao

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Headphones
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class EpisodeListItem(
    private val episodes: List<Episode>,
    private val backgroundColor: Color,
    private val onItemClick: ((BookSummary, List<Episode>, Int) -> Unit)?,
    private val bookSummary: BookSummary,
    private val coroutineScope: CoroutineScope,
    private val onItemContent: (BookSummary, List<Episode>, Int, String?) -> Unit,
    private val iconTint: Color,
    private val numberColor: Color,
    private val titleColor: Color
) {
    /**
     * index must lie in 0 until episodes.size, or episodes[index] throws.
     */
    @Composable
    operator fun invoke(lazyItemScope: LazyItemScope, index: Int) {
        val episode = episodes[index]
        // clickable comes after clip and before padding, so the whole rounded row, padding
        // included, takes taps and the ripple keeps the rounded corners.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(10.dp))
                .background(backgroundColor)
                .clickable {
                    // The click hands the whole list and the position to onItemClick; without one,
                    // onItemContent is launched with them.
                    if (onItemClick != null) onItemClick.invoke(bookSummary, episodes, index)
                    else coroutineScope.launch { onItemContent(bookSummary, episodes, index, null) }
                }
                .padding(horizontal = 16.dp, vertical = 14.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            /* 1. 左侧信息 */
            Column(Modifier.weight(1.0f)) {
                // Labels are 1-based: index 0 shows "第1集".
                Text(
                    text = "第${index + 1}集",
                    color = numberColor,
                    fontSize = 12.sp
                )
                Spacer(Modifier.height(3.dp))
                val title = episode.title
                // An empty title falls back to the same numbered label, so the row never shows a
                // blank title line.
                var tit = if (!title.isEmpty()) title else "第${index + 1}集"

                Text(
                    text = tit,
                    color = titleColor,
                    fontSize = 15.sp,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
            }

            Icon(
                Icons.Rounded.Headphones,
                "播放",
                Modifier.size(20.dp),
                iconTint
            )
        }

        var idx: Int = index
        // Only rows before the last get the 10 dp spacer: with 5 episodes, indexes 0 to 3 add it
        // and index 4 does not, leaving no gap at the end.
        if (idx < episodes.size - 1) {
            Spacer(Modifier.height(10.dp))
        }
    }
}
