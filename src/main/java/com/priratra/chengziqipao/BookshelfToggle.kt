/*
 * Toggles a book's favorite state by id, removing all matching entries or prepending a timestamped
 * copy, then saves the list and tracks the change.
 */
package com.priratra.chengziqipao

import androidx.compose.runtime.snapshots.SnapshotStateList
import com.priratra.chengziqipao.utils.UserBehaviorTracker.BehaviorModule

// 切换书籍的收藏状态，保存列表并上报事件
class BookshelfToggle(
    private val favorites: SnapshotStateList<BookSummary>,
    private val shelfStore: LibraryStore,
    private val eventTracker: EventTracker,
    private val mode: Int
) : Function1<BookSummary, Unit> {
    override fun invoke(summary: BookSummary) {
        val alreadyExists = favorites.any { it.id == summary.id }

        if (alreadyExists) favorites.removeAll { it.id == summary.id }
        else favorites.add(0, summary.copy(favoritedAtMillis = System.currentTimeMillis(), type = summary.type?.takeIf { it.isNotBlank() } ?: when (mode) {
            0 -> "audio"
            else -> "reading"
        }))

        shelfStore.saveFavorites(favorites)
        eventTracker.track(PageEvent.NOVEL_FAVORITE, BehaviorModule.BOOKSHELF, if (alreadyExists) "取消收藏" else "收藏", summary.title)
    }
}
