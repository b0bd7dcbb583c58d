/*
 * Builds the bookshelf tab and the browse-history page, with the row builder and the removal
 * action they share. LibraryTabScreen lists at most three history entries, then every favourite,
 * and keeps its own edit flag that decides whether rows get a 删除 button. HistoryItemSlot builds
 * the history page's list from the same libraryItems rows, where each 删除 goes through a
 * ShelfListAction that removes the book and saves the history. ShelfListAction edits the shared
 * snapshot list in place, so any screen reading it recomposes.
 */
package com.priratra.chengziqipao

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Removes a book (by id) from [list] and saves it: kind 1 the favourites, else the history. */
class ShelfListAction(
    private val list: SnapshotStateList<BookSummary>,
    private val store: LibraryStore,
    private val kind: Int
) : (BookSummary) -> Unit {
    override fun invoke(book: BookSummary) {
        // Matches by id, so every entry with that id goes, duplicates included; if none match, the
        // list is unchanged but still saved below.
        list.removeAll { it.id == book.id }
        // Saving after the removal hands the store the list without the book; any kind other than
        // 1, such as the 0 that HistoryItemSlot passes, saves the history.
        if (kind == 1) store.saveFavorites(list) else store.saveHistory(list)
    }
}

/** The 书架 tab: recent history, then the favourites; 编辑 shows a 删除 on each favourite, 浏览历史 opens the history. */
@Suppress("UNUSED_PARAMETER")
@Composable
fun LibraryTabScreen(
    favorites: SnapshotStateList<BookSummary>, history: SnapshotStateList<BookSummary>, onPlay: (BookSummary) -> Unit,
    onRemoveFavorite: (BookSummary) -> Unit, onRemoveHistory: (BookSummary) -> Unit, onEditChange: (Boolean) -> Unit,
    onBrowse: () -> Unit, tracker: EventTracker,
) {
    // Kept only while this screen stays composed, so leaving the tab resets it to not editing;
    // onEditChange reports it outward.
    val editing = remember { mutableStateOf(false) }
    LazyColumn(Modifier.fillMaxSize().padding(horizontal = 16.dp)) {
        if (history.isNotEmpty()) {
            item { LibraryHeader("最近收听") }
            // Reading editing.value here makes the rows recompose when it flips; outside edit mode
            // the remover becomes null and the rows show no 删除.
            libraryItems(history.take(3), onPlay, onRemoveHistory.takeIf { editing.value })
        }
        item {
            Row(verticalAlignment = Alignment.CenterVertically) {
                LibraryHeader("我的书架", Modifier.weight(1f))
                TextButton(onClick = onBrowse) { Text("浏览历史") }
                // Flips the flag first, so onEditChange receives the new value, for example true
                // on the first tap.
                TextButton(onClick = { editing.value = !editing.value; onEditChange(editing.value) }) { Text(if (editing.value) "完成" else "编辑") }
            }
        }
        // The hint stands in for an empty shelf; the call below then adds no rows.
        if (favorites.isEmpty()) item { Text("书架空空的，去书城看看吧", color = Color(0xFF8A8A8A)) }
        libraryItems(favorites, onPlay, onRemoveFavorite.takeIf { editing.value })
    }
}

/** The 浏览历史 page: its items under a bar with 返回. */
@Composable
fun HistoryScreen(onBack: () -> Unit, itemContent: @Composable () -> Unit) {
    Column(Modifier.fillMaxSize().padding(horizontal = 16.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            TextButton(onClick = onBack) { Text("返回") }
            LibraryHeader("浏览历史")
        }
        // Fills the space under the bar; HistoryItemSlot supplies a LazyColumn here.
        itemContent()
    }
}

/** The history, newest first, each with its progress and a 删除; a tap opens the book. */
@Suppress("FunctionName", "UNUSED_PARAMETER")
fun HistoryItemSlot(
    history: SnapshotStateList<BookSummary>, store: LibraryStore, favorites: SnapshotStateList<BookSummary>,
    returnPage: MutableState<ReaderPageState>, pageState: MutableState<ReaderPageState>,
): @Composable () -> Unit = {
    LazyColumn { libraryItems(history, { openShelfBook(pageState, it) }, ShelfListAction(history, store, 0)) }
}

@Composable
private fun LibraryHeader(text: String, modifier: Modifier = Modifier) =
    Text(text, modifier.padding(vertical = 12.dp), fontSize = 17.sp, fontWeight = FontWeight.Bold)

/**
 * A null onRemove leaves each row without its 删除 button; rows are not keyed by book id.
 */
private fun LazyListScope.libraryItems(books: List<BookSummary>, onOpen: (BookSummary) -> Unit, onRemove: ((BookSummary) -> Unit)?) =
    items(books) { book ->
        Row(Modifier.fillMaxWidth().clickable { onOpen(book) }.padding(vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
            BookCover(book, Modifier.size(48.dp, 64.dp))
            Spacer(Modifier.width(10.dp))
            Column(Modifier.weight(1f)) {
                Text(book.title, fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis)
                // The last episode or chapter and, when saved, how far into it.
                val progress = book.lastPlaybackPositionMs?.let { " ${it.formatTime()}/${(book.lastPlaybackDurationMs ?: 0L).formatTime()}" }
                // Falls back to the author, then to an empty string; the progress suffix is added
                // only when a position was saved, and a missing duration is formatted as 0.
                Text((book.lastEpisodeTitle ?: book.author ?: "") + progress.orEmpty(), color = Color(0xFF6F6F6F), fontSize = 12.sp, maxLines = 1)
            }
            // Removal is a separate button, so tapping the rest of the row still opens the book.
            if (onRemove != null) TextButton(onClick = { onRemove(book) }) { Text("删除") }
        }
    }
