package com.priratra.chengziqipao

import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier

/**
 * The shell's body: the page for [screen], and on [MainTabsPage] the selected [tab]'s page. Each
 * page's branch comes with the page's own files.
 */
@Composable
fun MainContent(
    screen: ReaderPageState,
    tab: TabType,
    tabs: List<TabType>,
    gateConfig: WelfareGateConfig,
    catalog: BookRepository,
    favorites: SnapshotStateList<BookSummary>,
    history: SnapshotStateList<BookSummary>,
    store: LibraryStore,
    modifier: Modifier,
    onOpenBook: (BookSummary) -> Unit,
    onListen: (BookSummary, Episode?) -> Unit,
    onBack: () -> Unit,
    onPage: (ReaderPageState) -> Unit,
    playerPage: @Composable () -> Unit,
) {
    Box(modifier) {
        when {
            screen == ProfilePage || screen == MainTabsPage && tab == TabType.Profile -> ProfileScreen(onPage)
            screen is WebPage -> WebPageScreen(screen.title, screen.url, onBack)
            screen is BookPage && screen.type == "audio" -> AudioBookScreen(catalog, screen.bookId, onBack, onListen)
            screen == PlayerPage -> playerPage()
            screen is ReaderPage -> ReaderScreen(
                catalog, screen.bookId, screen.chapterIndex, onBack, onListen, favorites.any { it.id == screen.bookId },
                remember(store) { BookshelfToggle(favorites, store, EventTracker(), 1) },
            )
            screen == MainTabsPage && tab == TabType.Bookshelf ->
                LibraryTabScreen(history, favorites, onOpenBook, ShelfListAction(history, store, 1), ShelfListAction(favorites, store, 0))
            screen == HistoryPage -> HistoryScreen(history, onOpenBook, ShelfListAction(history, store, 1), onBack)
            screen is SourcePage -> SourceScreen(screen.book.sourceUrl ?: "", screen.book.title, screen.book.coverUrl ?: "", onBack)
            screen == WelfarePage || screen == MainTabsPage && tab == TabType.Welfare ->
                WelfareScreen(remember { AdManagerImpl() }, onBack)
            screen == MainTabsPage && tab == TabType.Home ->
                HomeScreen(catalog, onOpenBook, onOpenBook, { _, _ -> }, {}, remember { EventTracker() })
            screen == MainTabsPage && tab == TabType.Bookstore -> BookstoreScreen(catalog, onOpenBook, remember { EventTracker() })
        }
    }
}
