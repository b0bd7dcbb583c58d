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
    modifier: Modifier,
    onOpenBook: (BookSummary) -> Unit,
    onListen: (BookSummary, Episode?) -> Unit,
    onBack: () -> Unit,
) {
    Box(modifier) {
        if (screen == MainTabsPage && tab == TabType.Home) {
            HomeScreen(catalog, onOpenBook, onOpenBook, { _, _ -> }, {}, remember { EventTracker() })
        } else if (screen == MainTabsPage && tab == TabType.Bookstore) {
            BookstoreScreen(catalog, onOpenBook, remember { EventTracker() })
        }
    }
}
