package com.priratra.chengziqipao

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import kotlinx.coroutines.CoroutineScope

/**
 * Draws the bottom pane and tab bar unless the current page hides them. Only pageState, tabState,
 * isBookshelfVisible, topBarState, bookSummaryState, episodeState, isLoadingState, navigator and
 * tabs are read or written here.
 */
@Composable
fun AppScaffoldContent(
    pageState: MutableState<ReaderPageState>,
    tabState: MutableState<TabType>,
    isBookshelfVisible: MutableState<Boolean>,
    navigator: BookListController,
    coroutineScope: CoroutineScope,
    viewModel: LibraryStore,
    detailLoader: BookRepository,
    adManager: AdManager,
    tabs: List<TabItem>,
    topBarState: MutableState<String?>,
    bookSummaryState: MutableState<BookSummary?>,
    episodeState: MutableState<Episode?>,
    isLoadingState: MutableState<Boolean>,
    searchState: MutableState<String?>,
    errorState: MutableState<String?>,
    drawerState: MutableState<Boolean>,
    snackbarState: MutableState<String?>,
    refreshState: MutableState<Boolean>,
    dialogState: MutableState<Boolean>,
    menuState: MutableState<Boolean>,
    scrollState: MutableState<Int>,
    selectedTabState: MutableState<Int>,
    pagerState: MutableState<Int>,
    visibilityState: MutableState<Boolean>,
    bookshelfItems: SnapshotStateList<BookSummary2>,
    historyItems: SnapshotStateList<String>,
    settingsState: MutableState<AppSettings?>,
    networkState: MutableState<Boolean?>,
) {
    val m = pageState.value
    // The bottom bar is hidden on full-screen pages and on the expanded bookshelf.
    val hide =
        m == ReaderPageState.Vip || m == ReaderPageState.Profile || m == ReaderPageState.Settings ||
                m == ReaderPageState.Feedback || m is ReaderPageState.WebBrowser ||
                m is ReaderPageState.ExternalBrowser || m is ReaderPageState.ChatScreen ||
                m is ReaderPageState.Checkin
    // The bar is also hidden when BookList shows the Bookshelf tab with isBookshelfVisible set.
    if (!hide && !(m == ReaderPageState.BookList && tabState.value == TabType.Bookshelf && isBookshelfVisible.value)) {
        Column(
            Modifier.fillMaxWidth().background(Color.White).navigationBarsPadding(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            downViewModel {
                topBarState.value = null
            }
            // The first callback returns to BookList. The second flips isLoadingState rather than
            // setting it.
            BottomSheetPaginatorPane(
                bookSummaryState.value,
                episodeState.value,
                navigator,
                isLoadingState.value,
                { pageState.value = ReaderPageState.BookList },
                { isLoadingState.value = !isLoadingState.value }
            )
            BottomTabBar(tabState.value, tabs) { tab ->
                isBookshelfVisible.value = false
                tabState.value = tab
                // Any tab click also returns to BookList, leaving full-screen pages.
                pageState.value = ReaderPageState.BookList
            }
        }
    }
}
