package com.priratra.chengziqipao

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

/**
 * Draws the shell's bottom pane (mini player and tab bar) unless the current page hides them.
 * isLoadingState is the player's isPlaying.
 */
@Composable
fun AppBottomBar(
    pageState: MutableState<ReaderPageState>,
    tabState: MutableState<TabType>,
    isBookshelfVisible: MutableState<Boolean>,
    navigator: AudioPlayerController,
    tabs: List<TabType>,
    bookSummaryState: MutableState<BookSummary?>,
    episodeState: MutableState<Episode?>,
    isLoadingState: MutableState<Boolean>,
) {
    val m = pageState.value
    // The bottom bar is hidden on full-screen pages (PageRouter's full-screen ones too) and
    // on the expanded bookshelf.
    val hide = m == SplashPage || m == AdGatePage || m is ReaderPage || m is SourcePage ||
        m == ReaderPageState.Vip || m == ProfilePage || m == ReaderPageState.Settings ||
                m == ReaderPageState.Feedback || m is WebPage ||
                m is ReaderPageState.ExternalBrowser || m is ReaderPageState.ChatScreen ||
                m is ReaderPageState.Checkin
    // The bar is also hidden when the main tabs show the Bookshelf tab with isBookshelfVisible set.
    if (!hide && !(m == MainTabsPage && tabState.value == TabType.Bookshelf && isBookshelfVisible.value)) {
        Column(
            Modifier.fillMaxWidth().background(Color.White).navigationBarsPadding(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The mini player opens the player page; its button pauses or resumes the player.
            FloatingPlayer(
                bookSummaryState.value,
                episodeState.value,
                navigator,
                isLoadingState.value,
                { pageState.value = PlayerPage },
                { navigator.player?.let { if (it.isPlaying) it.pause() else it.play() } }
            )
            BottomNavigationBar(tabState.value, tabs) { tab ->
                isBookshelfVisible.value = false
                tabState.value = tab
                // Any tab click also returns to the main tabs, leaving full-screen pages.
                pageState.value = MainTabsPage
            }
        }
    }
}
