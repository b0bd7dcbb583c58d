package com.priratra.chengziqipao

import androidx.compose.animation.core.h_2
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.contextmenu.provider.b
import androidx.compose.foundation.text.contextmenu.provider.c
import androidx.compose.material3.internal.g_2
import androidx.compose.material3.jj
import androidx.compose.material3.o4_2
import androidx.compose.material3.s5_2
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import effects.ScreenEffect
import effects.SplashNavigationEffect
import startup.BookListEffect

/**
 * Content of the app scaffold: shows the current page and, when requested, a dialog on top of it.
 */
class AppScaffoldContent2(
    val pageState: MutableState<ReaderPageState>,
    val bookList: List<BookSummary>,
    val welfareGateConfig: WelfareGateConfig,
    val playerController: BookstoreNavigator,
    val adManager: AdManager,
    val bookRepository: BookRepository,
    val audioPlayerController: AudioPlayerController,
    val scope: y4.c0_2,
    val libraryStore: LibraryStore,
    val bookSummaries: SnapshotStateList<BookSummary>,
    val favoriteBooks: SnapshotStateList<BookSummary>,
    val libraryPrefs: LibraryPrefs,
    val tabType: TabType,
    val drawerState: MutableState<TabType>,
    val loadState: MutableState<Int>,
    val currentPage: MutableState<SplashState>,
    val mediaState: MutableState<Boolean>,
    val currentEpisode: MutableState<BookSummary?>,
    val playbackQueue: MutableState<*>,
    val playbackIndex: MutableState<*>,
    val showDialog: MutableState<Boolean>,
    val playbackJob: MutableState<*>,
    val playingBook: MutableState<BookSummary?>,
    val playingEpisode: MutableState<Episode?>,
    val playingEpisodes: MutableState<List<Episode>>,
    val isPlaying: MutableState<Boolean>,
    val playbackLoading: MutableState<*>,
    val playbackStatus: MutableState<String>,
    val playbackSpeed: MutableState<Float>,
    val audioSourceUrl: MutableState<*>,
    val unlockTarget: MutableState<*>,
    val libraryEditing: MutableState<*>,
    val returnPage: MutableState<*>,
    val sleepTimerMinutes: MutableState<*>,
    val sleepTimerEnd: MutableState<*>,
    val sleepTimerActive: MutableState<*>,
    val adUnlockCount: MutableState<*>,
    val playlistVisible: MutableState<*>,
    val dialogTitle: MutableState<*>,
    val dialogMessage: MutableState<*>,
) : @Composable (PaddingValues) -> Unit {
    // Implementing the composable function type lets this object be passed directly as scaffold
    // content. The padding it receives is the scaffold's insets.
    @Composable
    override fun invoke(pad: PaddingValues) {
        val base = Modifier
            .fillMaxSize()
            .background(Color.White)
        // Reading pageState.value during composition recomposes this content whenever the page
        // changes.
        val state = pageState.value
        // Full-screen pages ignore the scaffold's insets
        val modifier = when (state) {
            SplashPage -> base
            AdGatePage -> base
            is ReaderPage -> base
            is SourcePage -> base
            else -> base.padding(pad)
        }
        // A single full-size, white Box hosts both the page and the dialog, so the modifier chosen
        // above applies to every page.
        Box(modifier = modifier) {
            // These loading effects exist only while the main tabs are shown. Leaving MainTabsPage
            // removes them from composition and cancels their coroutines.
            if (pageState.value == MainTabsPage) {
                val loadBooks = remember(bookList) { BookListEffect(bookList, drawerState, pageState, null, 2) }
                // Unit never changes, so this effect restarts only when loadBooks is rebuilt,
                // which happens when bookList changes.
                LaunchedEffect(Unit, loadBooks)
                val refreshGate = remember(welfareGateConfig) { ScreenEffect(welfareGateConfig, null, 1) }
                // Restarts when the gate URLs, the load counter, or the config instance changes.
                // Bumping loadState.value forces a refresh.
                LaunchedEffect(welfareGateConfig.urls, loadState.value, refreshGate)
            }
            // This runs on every page, not just the tabs. It restarts whenever the page or the
            // selected tab changes.
            val syncTab = remember { PageTabSyncEffect(pageState, drawerState, null, 0) }
            LaunchedEffect(pageState.value, drawerState.value, syncTab)
            // Keyed on playerController so that a new navigator gets its own effect instead of a
            // stale captured one.
            val reportPage = remember(playerController) {
                NavigatorSyncEffect(playerController, pageState, drawerState, null, 0)
            }
            LaunchedEffect(pageState.value, drawerState.value, reportPage)

            // Binding the subject to page lets the type-checked branches read that page's fields.
            when (val page = pageState.value) {
                SplashPage -> {
                    // remember has no keys here, so the effect instance lives as long as this
                    // branch stays composed.
                    val loadSplash = remember { SplashStateEffect(currentPage, null) }
                    LaunchedEffect(Unit, loadSplash)
                    val onSplashFinished = remember { c(2, pageState) }
                    SplashScreen(currentPage.value, adManager, onSplashFinished)
                    val leaveSplash = remember(bookRepository, adManager) {
                        SplashNavigationEffect(bookRepository, pageState, adManager, null, 2)
                    }
                    // Leaving SplashPage removes this branch, which cancels the effect. In
                    // practice it runs once for each time the splash page is entered.
                    LaunchedEffect(pageState.value, leaveSplash)
                }

                MainTabsPage -> {
                    // Content of the selected bottom tab
                    when (drawerState.value.ordinal) {
                        0 -> {
                            val onItemClick = remember { b(4, pageState) }
                            val onCategoryClick = remember { b(5, pageState) }
                            val onNavigate = remember { PageBiCallback(1, pageState) }
                            // The MutableState holders are not keys. They are passed as holders,
                            // so the action reads current values without being rebuilt. Only the
                            // service objects listed here trigger a rebuild.
                            val onPlay = remember(audioPlayerController, scope, bookRepository, libraryStore, adManager) {
                                HomeTabAction(
                                    mediaState, currentEpisode, playbackQueue, playbackIndex, showDialog, adManager,
                                    pageState, audioPlayerController, scope, playbackJob, playingBook, playingEpisode,
                                    playingEpisodes, isPlaying, playbackLoading, playbackStatus, favoriteBooks,
                                    libraryStore, bookSummaries, bookRepository, playbackSpeed, audioSourceUrl,
                                    unlockTarget,
                                )
                            }
                            HomeTabScreen(bookRepository, onItemClick, onCategoryClick, onNavigate, onPlay, playerController)
                        }

                        1 -> {
                            val onItemClick = remember { b(7, pageState) }
                            val onNavigate = remember { PageBiCallback(3, pageState) }
                            val onPlay = remember(audioPlayerController, scope, bookRepository, libraryStore, adManager) {
                                DiscoverTabAction(
                                    mediaState, currentEpisode, playbackQueue, playbackIndex, showDialog, adManager,
                                    pageState, audioPlayerController, scope, playbackJob, playingBook, playingEpisode,
                                    playingEpisodes, isPlaying, playbackLoading, playbackStatus, favoriteBooks,
                                    libraryStore, bookSummaries, bookRepository, playbackSpeed,
                                )
                            }
                            DiscoverTabScreen(bookRepository, onItemClick, onNavigate, onPlay, playerController)
                        }

                        2 -> {
                            val onPlay = remember(
                                libraryPrefs, scope, audioPlayerController, libraryStore, bookRepository, adManager,
                            ) {
                                LibraryTabAction(
                                    libraryEditing, libraryPrefs, returnPage, pageState, scope, favoriteBooks,
                                    bookSummaries, mediaState, sleepTimerMinutes, sleepTimerEnd, playbackQueue,
                                    playbackIndex, sleepTimerActive, showDialog, audioPlayerController, playbackJob,
                                    playingBook, playingEpisode, playingEpisodes, isPlaying, playbackLoading,
                                    playbackStatus, libraryStore, playbackSpeed, bookRepository, currentEpisode,
                                    adManager, adUnlockCount,
                                )
                            }
                            // The same ShelfListAction removes from either list. The trailing 1 or
                            // 0 and the list passed in are the only differences.
                            val onRemoveHistory = remember(libraryStore) { ShelfListAction(bookSummaries, libraryStore, 1) }
                            val onRemoveFavorite = remember(libraryStore) { ShelfListAction(favoriteBooks, libraryStore, 0) }
                            val onEditChange = remember { b(1, libraryEditing) }
                            val onBrowse = remember { c(3, pageState) }
                            LibraryTabScreen(
                                bookSummaries, favoriteBooks, onPlay, onRemoveHistory, onRemoveFavorite, onEditChange,
                                onBrowse, playerController,
                            )
                        }

                        3 -> {
                            val onItemClick = remember { b(2, pageState) }
                            val onBack = remember { c(4, pageState) }
                            ExploreTabScreen(bookRepository, onBack, onItemClick)
                        }

                        // Tab 4 shows no screen of its own. Selecting it only launches a one-time
                        // redirect effect.
                        4 -> {
                            val redirect = remember { ScreenEffect(pageState, null, 2) }
                            LaunchedEffect(Unit, redirect)
                        }

                        // This uses the same ProfileScreen as ProfilePage, but with callback code
                        // 0 instead of 2.
                        5 -> {
                            val onAction = remember { PageBiCallback(0, pageState) }
                            ProfileScreen(onAction)
                        }

                        else -> throw NoWhenBranchMatchedException()
                    }
                }

                AdGatePage -> {
                    // Keyed on tabType, so the finish callback always carries the tab chosen at
                    // the time.
                    val onFinished = remember(tabType) { g_2(tabType, pageState, drawerState, loadState) }
                    AdGateScreen(adManager, onFinished)
                }

                is CategoryPage -> {
                    val onBack = remember { c(5, pageState) }
                    val onItemClick = remember { b(3, pageState) }
                    CategoryScreen(bookRepository, page.categoryId, page.categoryName, onBack, onItemClick)
                }

                is BookDetailPage -> {
                    val book = page.book
                    val onBack = remember { c(6, pageState) }
                    val onAction = remember(scope, book, audioPlayerController) {
                        BookDetailAction(
                            scope, book, audioPlayerController, unlockTarget, pageState, playingBook, isPlaying,
                            playbackLoading,
                        )
                    }
                    val onRead = remember(libraryPrefs, book) { g_2(book, libraryPrefs, returnPage, pageState) }
                    BookDetailScreen(book, onBack, onAction, onRead)
                }

                is BookPage -> {
                    // Only the exact string "audio" counts as audio. Any other type, including
                    // null, is handled by the text-book branch.
                    val isAudio = page.type == "audio"
                    val book = page.book
                    // An audio book with a non-blank source URL is shown on the detail screen with
                    // a source slot. Without one, it falls through to the chapter-based audio
                    // screen below. A null book also goes to that screen.
                    if (isAudio && book != null && !book.sourceUrl.isNullOrBlank()) {
                        val onBack = remember { c(7, pageState) }
                        // Keyed on page, so opening a different BookPage rebuilds the slot with
                        // the new book.
                        val sourceContent = remember(audioPlayerController, scope, libraryStore, page) {
                            AudioSourceSlot(
                                page, mediaState, sleepTimerMinutes, sleepTimerEnd, playbackQueue, playbackIndex,
                                sleepTimerActive, showDialog, audioPlayerController, scope, pageState, playbackJob,
                                playingBook, playingEpisode, playingEpisodes, isPlaying, playbackLoading,
                                playbackStatus, favoriteBooks, libraryStore, bookSummaries, playbackSpeed,
                            )
                        }
                        BookDetailScreen(book, onBack, sourceContent = sourceContent)
                    } else if (isAudio) {
                        // Shelf membership is checked by id against bookSummaries, not
                        // favoriteBooks. Reading the snapshot list here recomposes this screen
                        // when items are added or removed.
                        val inShelf = bookSummaries.any { it.id == page.bookId }
                        val onBack = remember { c(8, pageState) }
                        val onToggleShelf = remember(libraryStore, playerController) {
                            ShelfToggleAction(bookSummaries, libraryStore, playerController, 0)
                        }
                        val onOpenChapter = remember(scope, bookRepository, audioPlayerController, adManager, page) {
                            ChapterOpenAction(
                                page, mediaState, currentEpisode, playbackIndex, audioSourceUrl, showDialog,
                                adManager, scope, audioPlayerController, bookRepository, playingBook, isPlaying,
                                playbackLoading, unlockTarget, pageState, 0,
                            )
                        }
                        // This is the same action as the text-book branch except for the trailing
                        // argument: 0 here, 1 there.
                        val onPlayEpisode = remember(
                            audioPlayerController, scope, bookRepository, libraryStore, adManager, page,
                        ) {
                            EpisodePlayAction(
                                page, mediaState, currentEpisode, playbackQueue, playbackIndex, showDialog,
                                adManager, pageState, audioPlayerController, scope, playbackJob, playingBook,
                                playingEpisode, playingEpisodes, isPlaying, playbackLoading, playbackStatus,
                                favoriteBooks, libraryStore, bookSummaries, bookRepository, playbackSpeed, 0,
                            )
                        }
                        AudioBookScreen(
                            bookRepository, page.bookId, inShelf, onBack, onToggleShelf, onOpenChapter, onPlayEpisode,
                        )
                    } else {
                        val inShelf = bookSummaries.any { it.id == page.bookId }
                        val onBack = remember { c(9, pageState) }
                        val onToggleShelf = remember(libraryStore, playerController) {
                            ShelfToggleAction(bookSummaries, libraryStore, playerController, 1)
                        }
                        val onUnlock = remember(libraryStore, adManager, page) {
                            o4_2(
                                page, mediaState, currentEpisode, playbackIndex, adUnlockCount, showDialog,
                                adManager, favoriteBooks, libraryStore, bookSummaries, returnPage, pageState, 1,
                            )
                        }
                        // This mirrors the audio branch's EpisodePlayAction, with 1 as the
                        // trailing argument.
                        val onPlayEpisode = remember(
                            audioPlayerController, scope, bookRepository, libraryStore, adManager, page,
                        ) {
                            EpisodePlayAction(
                                page, mediaState, currentEpisode, playbackQueue, playbackIndex, showDialog,
                                adManager, pageState, audioPlayerController, scope, playbackJob, playingBook,
                                playingEpisode, playingEpisodes, isPlaying, playbackLoading, playbackStatus,
                                favoriteBooks, libraryStore, bookSummaries, bookRepository, playbackSpeed, 1,
                            )
                        }
                        // Same as the audio branch's ChapterOpenAction, with trailing 1 instead of
                        // 0.
                        val onOpenChapter = remember(scope, bookRepository, audioPlayerController, adManager, page) {
                            ChapterOpenAction(
                                page, mediaState, currentEpisode, playbackIndex, audioSourceUrl, showDialog,
                                adManager, scope, audioPlayerController, bookRepository, playingBook, isPlaying,
                                playbackLoading, unlockTarget, pageState, 1,
                            )
                        }
                        TextBookScreen(
                            bookRepository, page.bookId, inShelf, onBack, onToggleShelf, onUnlock, onPlayEpisode,
                            onOpenChapter,
                        )
                    }
                }

                SearchPage -> {
                    val onBack = remember { c(10, pageState) }
                    val onItemClick = remember { b(6, pageState) }
                    SearchScreen(bookRepository, onBack, onItemClick)
                }

                PlayerPage -> {
                    val book = playingBook.value
                    // With no book playing, the player shows only a placeholder text and builds
                    // none of the callbacks.
                    if (book == null) {
                        EmptyStateText("\u8fd8\u6ca1\u6709\u6b63\u5728\u64ad\u653e\u7684\u5185\u5bb9")
                    } else {
                        // These state values are read during composition, so any change to them
                        // recomposes the player.
                        val episode = playingEpisode.value
                        val episodes = playingEpisodes.value
                        val playing = isPlaying.value
                        val status = playbackStatus.value
                        val inShelf = bookSummaries.any { it.id == book.id }
                        val speed = playbackSpeed.value
                        val onShowList = remember(libraryStore, audioPlayerController) {
                            PlayerListAction(
                                audioPlayerController, favoriteBooks, libraryStore, bookSummaries, playingBook,
                                playingEpisode, playlistVisible, pageState,
                            )
                        }
                        // Keyed on book, so opening the detail view always targets the book
                        // currently playing.
                        val onOpenDetail = remember(book) { androidx.compose.animation.core.b(book, pageState, 8) }
                        val onSkip = remember(libraryStore, audioPlayerController, book, scope, bookRepository, adManager) {
                            PlayerSkipAction(
                                audioPlayerController, book, playbackLoading, isPlaying, favoriteBooks, libraryStore,
                                bookSummaries, playingBook, playingEpisode, playlistVisible, playingEpisodes,
                                mediaState, sleepTimerMinutes, sleepTimerEnd, playbackQueue, playbackIndex,
                                sleepTimerActive, showDialog, scope, pageState, playbackJob, playbackStatus,
                                playbackSpeed, currentEpisode, adManager, bookRepository,
                            )
                        }
                        // Keyed only on the controller, because the speed is written through the
                        // playbackSpeed holder.
                        val onSpeedChange = remember(audioPlayerController) { h_2(audioPlayerController, playbackSpeed, 22) }
                        val onSelectEpisode = remember(
                            book, audioPlayerController, scope, libraryStore, bookRepository, adManager,
                        ) {
                            PlayerEpisodeAction(
                                book, playingEpisodes, mediaState, sleepTimerMinutes, sleepTimerEnd, playbackQueue,
                                playbackIndex, sleepTimerActive, showDialog, audioPlayerController, scope, pageState,
                                playbackJob, playingBook, playingEpisode, isPlaying, playbackLoading, playbackStatus,
                                favoriteBooks, libraryStore, bookSummaries, playbackSpeed, currentEpisode, adManager,
                                bookRepository,
                            )
                        }
                        val onToggleShelf = remember(book, audioPlayerController, libraryStore, playerController) {
                            PlayerShelfAction(
                                bookSummaries, book, audioPlayerController, libraryStore, playerController,
                                playingEpisode, 0,
                            )
                        }
                        val onListAction = remember(libraryStore) {
                            jj(favoriteBooks, libraryStore, bookSummaries, playingBook, playingEpisode, playlistVisible)
                        }
                        PlayerScreen(
                            book, episode, episodes, playing, status, inShelf, speed, audioPlayerController,
                            onShowList, onOpenDetail, onSkip, onSpeedChange, onSelectEpisode, onToggleShelf,
                            onListAction,
                        )
                    }
                }

                is SourcePage -> {
                    val book = page.book
                    // A null source or cover URL is passed on as an empty string, so SourceScreen
                    // always gets non-null strings.
                    val sourceUrl = book.sourceUrl ?: ""
                    val title = book.title
                    val coverUrl = book.coverUrl ?: ""
                    // Back from the source page uses returnPage to decide where to go.
                    val onBack = remember { ReturnAction(returnPage, pageState, 1) }
                    SourceScreen(sourceUrl, title, coverUrl, onBack)
                }

                HistoryPage -> {
                    // Unlike the source and reader pages, back from history is driven by
                    // unlockTarget, not returnPage.
                    val onBack = remember { ReturnAction(unlockTarget, pageState, 2) }
                    val itemContent = remember(libraryStore) {
                        HistoryItemSlot(favoriteBooks, libraryStore, bookSummaries, returnPage, pageState)
                    }
                    HistoryScreen(onBack, itemContent)
                }

                is ReaderPage -> {
                    val loadReader = remember(page, libraryStore) {
                        ReaderPageEffect(favoriteBooks, bookSummaries, libraryStore, page, null)
                    }
                    // Keyed on bookId and not chapterIndex, so moving between chapters of the same
                    // book does not reload. Opening another book does.
                    LaunchedEffect(page.bookId, loadReader)
                    // Recomputed on every recomposition, so the shelf toggle shows as soon as
                    // bookSummaries changes.
                    val inShelf = bookSummaries.any { it.id == page.bookId }
                    val onBack = remember { ReturnAction(returnPage, pageState, 3) }
                    val onOpenChapter = remember(scope, bookRepository, audioPlayerController) {
                        s5_2(
                            scope, audioPlayerController, bookRepository, playingBook, isPlaying, playbackLoading,
                            returnPage, unlockTarget, pageState, 1,
                        )
                    }
                    val onToggleShelf = remember(libraryStore, playerController) {
                        ShelfToggleAction(bookSummaries, libraryStore, playerController, 2)
                    }
                    ReaderScreen(
                        bookRepository, page.bookId, page.chapterIndex, onBack, onOpenChapter, inShelf, onToggleShelf,
                    )
                }

                ProfilePage -> {
                    val onAction = remember { PageBiCallback(2, pageState) }
                    ProfileScreen(onAction)
                }

                is WebPage -> {
                    val onBack = remember { c(11, pageState) }
                    WebPageScreen(page.title, page.url, onBack)
                }
            }

            // The dialog is composed after the page, so it stays up across page switches for as
            // long as showDialog is true.
            if (showDialog.value) {
                val onDismiss = remember { c(12, showDialog) }
                Dialog(
                    onDismissRequest = onDismiss,
                    properties = DialogProperties(dismissOnBackPress = false),
                ) {
                    AppDialogContent(
                        dialogTitle, adUnlockCount, sleepTimerActive, showDialog, dialogMessage, mediaState,
                        currentEpisode, playbackIndex, returnPage, pageState, audioSourceUrl, playingBook, isPlaying,
                        playbackLoading, unlockTarget, sleepTimerMinutes, sleepTimerEnd, playbackQueue, playbackJob,
                        playingEpisode, playingEpisodes, playbackStatus, playbackSpeed, favoriteBooks, bookSummaries,
                        adManager, bookRepository, libraryStore, audioPlayerController, scope,
                    )
                }
            }
        }
    }
}
