/*
 * Turns the app's single page state into the screen on show, with an optional dialog drawn over
 * it. The class implements a composable function type taking the scaffold padding. Each
 * recomposition reads pageState.value and runs one branch of a when, and that branch builds its
 * screen's callbacks with remember, so they are rebuilt only when their keys change. Navigation is
 * done by writing pageState, and selectedTab for the bottom tabs. No back stack is kept, so each
 * back handler names its target: MainTabsPage, or a page stored earlier in returnPage or
 * unlockTarget. The playback, pending and dialog states are shared MutableState holders handed to
 * the action objects, so a write made by one screen's callback shows on every screen that reads
 * the same holder.
 */
package com.priratra.chengziqipao

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import app.ads.WelfarePreloadCoroutine
import app.background.BackgroundTask
import kotlinx.coroutines.CoroutineScope
import startup.StartupGate

/**
 * Content of the app scaffold: shows the current page and, when requested, a dialog on top of it.
 * The list and state order follows AppScaffold's functions (savePlaybackProgress, requestListen,
 * requestPlaylistPlay); favorites is the bookshelf.
 */
class PageRouter(
    val pageState: MutableState<ReaderPageState>,
    val visibleTabs: List<TabType>,
    val welfareGateConfig: WelfareGateConfig,
    val playerController: EventTracker,
    val adManager: AdManager,
    val bookRepository: BookRepository,
    val audioPlayerController: AudioPlayerController,
    val scope: CoroutineScope,
    val libraryStore: LibraryStore,
    val favorites: SnapshotStateList<BookSummary>,
    val history: SnapshotStateList<BookSummary>,
    val libraryPrefs: LibraryPrefs,
    val initialTab: TabType,
    val selectedTab: MutableState<TabType>,
    val loadState: MutableState<Int>,
    val startupStatus: MutableState<StartupGate.Status>,
    val mediaState: MutableState<BookSummary?>,
    val currentEpisode: MutableState<Episode?>,
    val pendingOpenPlayer: MutableState<Boolean>,
    val rewardRequired: MutableState<Boolean>,
    val showDialog: MutableState<Boolean>,
    val playbackJob: MutableState<Int>,
    val playingBook: MutableState<BookSummary?>,
    val playingEpisode: MutableState<Episode?>,
    val playingEpisodes: MutableState<List<Episode>>,
    val isPlaying: MutableState<Boolean>,
    val playbackLoading: MutableState<Boolean>,
    val playbackStatus: MutableState<String?>,
    val playbackSpeed: MutableState<Float>,
    val audioSourceUrl: MutableState<*>,
    val unlockTarget: MutableState<ReaderPageState>,
    val isBookshelfVisible: MutableState<Boolean>,
    val returnPage: MutableState<ReaderPageState>,
    val pendingEpisodes: MutableState<List<Episode>>,
    val pendingIndex: MutableState<Int>,
    val pendingIsPlaylist: MutableState<Boolean>,
    val readerRewardRequired: MutableState<Boolean>,
    val lastProgressSavedAt: MutableState<Long>,
    val dialogTitle: MutableState<String>,
    val dialogMessage: MutableState<String>,
) : @Composable (PaddingValues) -> Unit {
    // The scaffold's content lambda calls this object (passed itself as content, it lacks the
    // composer-taking invoke that Scaffold calls). The padding it receives is the scaffold's insets.
    @Composable
    override fun invoke(pad: PaddingValues) {
        // The white background sits under every page, so padded and full-screen pages start from
        // the same modifier.
        val base = Modifier
            .fillMaxSize()
            .background(Color.White)
        // Reading .value inside the composable subscribes this invocation, so any write to
        // pageState recomposes the router.
        val state = pageState.value
        // Full-screen pages ignore the scaffold's insets
        val modifier = when (state) {
            // Example: SplashPage keeps the bare modifier and fills the window, while MainTabsPage
            // falls to the else branch and is inset by pad.
            SplashPage -> base
            AdGatePage -> base
            is ReaderPage -> base
            is SourcePage -> base
            else -> base.padding(pad)
        }
        // The Box holds both the current page and the optional dialog, and every effect below is
        // scoped to it.
        Box(modifier = modifier) {
            // The check is an equality test against the MainTabsPage object. The two effects
            // inside exist only while the tabs show, so leaving the page cancels them.
            if (pageState.value == MainTabsPage) {
                val loadBooks = remember(visibleTabs) { BackgroundTask(2, visibleTabs, selectedTab, pageState) }
                // Unit never changes, so this effect restarts only when loadBooks is rebuilt,
                // which happens when visibleTabs changes.
                LaunchedEffect(Unit, loadBooks) { loadBooks.run() }
                // refreshGate is rebuilt only when a different welfareGateConfig instance arrives.
                val refreshGate = remember(welfareGateConfig) { WelfarePreloadCoroutine(1, welfareGateConfig) }
                // The effect restarts when the config's urls change or when loadState changes.
                // AdGatePage's finish callback adds one to loadState, so passing the ad gate, for
                // example loadState going from 0 to 1, reruns the refresh once.
                LaunchedEffect(welfareGateConfig.urls, loadState.value, refreshGate) { refreshGate(null) }
            }
            // No keys are given, so syncTab is built once for this composition and keeps the same
            // pageState and selectedTab holders.
            val syncTab = remember { FetchCoroutine(0, pageState, selectedTab) }
            // The keys are values, not holders. Switching from tab 0 to tab 2, or from SearchPage
            // back to MainTabsPage, cancels the running execute and starts it again.
            LaunchedEffect(pageState.value, selectedTab.value, syncTab) { syncTab.execute() }
            // Rebuilt only when playerController changes, and given the same page and tab holders
            // as syncTab.
            val reportPage = remember(playerController) {
                NavigatorSyncEffect(playerController, pageState, selectedTab, null, 0)
            }
            // Keyed on the same page and tab values as the syncTab effect, so both effects restart
            // together on each navigation.
            LaunchedEffect(pageState.value, selectedTab.value, reportPage)

            // page is the smart-cast current value, and the data pages below read their fields
            // from it. Remembered values belong to their branch, so leaving a page drops its
            // callbacks and entering it again builds fresh ones.
            when (val page = pageState.value) {
                SplashPage -> {
                    // The Unit key makes this run once per entry to the splash page. SplashScreen
                    // reads startupStatus, so it recomposes when the status is stored.
                    LaunchedEffect(Unit) { startupStatus.value = StartupGate.status() }
                    // The splash only moves on to AdGatePage; the tab is chosen later, when the ad
                    // gate finishes.
                    val onSplashFinished = remember { { pageState.value = AdGatePage } }
                    SplashScreen(startupStatus.value, adManager, onSplashFinished)
                    // Leaving SplashPage removes this branch, which cancels the effect. In
                    // practice it runs once for each time the splash page is entered: the home
                    // config loads while the splash shows.
                    LaunchedEffect(pageState.value, bookRepository) { runCatching { bookRepository.getHomeConfig(false) } }
                }

                // The tab content is chosen by the ordinal of selectedTab, so the order of
                // TabType's entries decides which screen each index shows. An ordinal above 5
                // throws.
                MainTabsPage -> {
                    // Content of the selected bottom tab
                    when (selectedTab.value.ordinal) {
                        0 -> {
                            // openBook receives the pageState holder itself and does the
                            // navigation for the tapped book.
                            val onItemClick = remember { { book: BookSummary -> openBook(pageState, book) } }
                            // The category name is passed as both the id and the display name of
                            // the CategoryPage.
                            val onCategoryClick = remember { { name: String -> pageState.value = CategoryPage(name, name) } }
                            // The integer given to PageBiCallback differs per call site: 1 here, 3
                            // on the discover tab, 0 on the profile tab and 2 on ProfilePage.
                            val onNavigate = remember { PageBiCallback(1, pageState) }
                            // Only the five service objects are keys. The MutableState arguments
                            // are holders that keep their identity, so they need not force a
                            // rebuild.
                            val onPlay = remember(audioPlayerController, scope, bookRepository, libraryStore, adManager) {
                                // This call site also passes audioSourceUrl and unlockTarget.
                                // Every other HomeTabAction in this router stops at playbackSpeed.
                                HomeTabAction(
                                    mediaState, currentEpisode, pendingOpenPlayer, rewardRequired, showDialog, adManager,
                                    pageState, audioPlayerController, scope, playbackJob, playingBook, playingEpisode,
                                    playingEpisodes, isPlaying, playbackLoading, playbackStatus, history,
                                    libraryStore, favorites, bookRepository, playbackSpeed, audioSourceUrl,
                                    unlockTarget,
                                )
                            }
                            HomeTabScreen(bookRepository, onItemClick, onCategoryClick, onNavigate, onPlay, playerController)
                        }

                        // The discover tab wires the same play action as the home tab, without a
                        // category callback.
                        1 -> {
                            val onItemClick = remember { { book: BookSummary -> openBook(pageState, book) } }
                            val onNavigate = remember { PageBiCallback(3, pageState) }
                            val onPlay = remember(audioPlayerController, scope, bookRepository, libraryStore, adManager) {
                                HomeTabAction(
                                    mediaState, currentEpisode, pendingOpenPlayer, rewardRequired, showDialog, adManager,
                                    pageState, audioPlayerController, scope, playbackJob, playingBook, playingEpisode,
                                    playingEpisodes, isPlaying, playbackLoading, playbackStatus, history,
                                    libraryStore, favorites, bookRepository, playbackSpeed,
                                )
                            }
                            DiscoverTabScreen(bookRepository, onItemClick, onNavigate, onPlay, playerController)
                        }

                        // The library tab's play action is a LibraryTabAction. Besides the
                        // playback states, it takes the pending episode, index and playlist states
                        // and readerRewardRequired.
                        2 -> {
                            val onPlay = remember(
                                libraryPrefs, scope, audioPlayerController, libraryStore, bookRepository, adManager,
                            ) {
                                LibraryTabAction(
                                    isBookshelfVisible, libraryPrefs, returnPage, pageState, scope, history,
                                    favorites, mediaState, pendingEpisodes, pendingIndex, pendingOpenPlayer,
                                    rewardRequired, pendingIsPlaylist, showDialog, audioPlayerController, playbackJob,
                                    playingBook, playingEpisode, playingEpisodes, isPlaying, playbackLoading,
                                    playbackStatus, libraryStore, playbackSpeed, bookRepository, currentEpisode,
                                    adManager, readerRewardRequired,
                                )
                            }
                            // One ShelfListAction class serves both lists; only the list and the
                            // trailing integer differ, 1 with favorites and 0 with history.
                            val onRemoveFavorite = remember(libraryStore) { ShelfListAction(favorites, libraryStore, 1) }
                            val onRemoveHistory = remember(libraryStore) { ShelfListAction(history, libraryStore, 0) }
                            // Edit mode is mirrored into isBookshelfVisible, which
                            // LibraryTabAction also holds.
                            val onEditChange = remember { { editing: Boolean -> isBookshelfVisible.value = editing } }
                            // HistoryPage's back action reads unlockTarget, not MainTabsPage, so
                            // leaving it does not return here unless that state points here.
                            val onBrowse = remember { { pageState.value = HistoryPage } }
                            LibraryTabScreen(
                                favorites, history, onPlay, onRemoveFavorite, onRemoveHistory, onEditChange,
                                onBrowse, playerController,
                            )
                        }

                        // Back on this tab changes only selectedTab. pageState stays MainTabsPage,
                        // so the home tab appears without leaving the tab page.
                        3 -> {
                            val onItemClick = remember { { book: BookSummary -> openBook(pageState, book) } }
                            val onBack = remember { { selectedTab.value = TabType.Home } }
                            ExploreTabScreen(bookRepository, onBack, onItemClick)
                        }

                        // Tab 4 draws no screen of its own. The Unit key runs the redirect once
                        // each time this tab is entered.
                        4 -> {
                            val redirect = remember { WelfarePreloadCoroutine(2, pageState) }
                            LaunchedEffect(Unit, redirect) { redirect(null) }
                        }

                        // The profile tab and ProfilePage show the same ProfileScreen with
                        // different PageBiCallback integers.
                        5 -> {
                            val onAction = remember { PageBiCallback(0, pageState) }
                            ProfileScreen(onAction)
                        }

                        else -> throw NoWhenBranchMatchedException()
                    }
                }

                AdGatePage -> {
                    // Keyed on initialTab, so the finish callback always carries the tab chosen at
                    // the time.
                    val onFinished = remember(initialTab) {
                        { selectedTab.value = initialTab; pageState.value = MainTabsPage; loadState.value += 1 }
                    }
                    // onFinished sets selectedTab before pageState, so the first tab composition
                    // already shows initialTab. It then bumps loadState to restart the welfare
                    // refresh effect.
                    AdGateScreen(adManager, onFinished)
                }

                is CategoryPage -> {
                    // Back returns to MainTabsPage with selectedTab untouched, so the user lands
                    // on the tab they left.
                    val onBack = remember { { pageState.value = MainTabsPage } }
                    // Back does what the page's own 返回 does, here and on each page below.
                    BackHandler(onBack = onBack)
                    val onItemClick = remember { { book: BookSummary -> openBook(pageState, book) } }
                    // The category id and name come straight from the CategoryPage, so a new
                    // category value recomposes this screen with new arguments.
                    CategoryScreen(bookRepository, page.categoryId, page.categoryName, onBack, onItemClick)
                }

                is BookDetailPage -> {
                    // The callbacks below are keyed on book, so opening a different book builds
                    // new ones.
                    val book = page.book
                    val onBack = remember { { pageState.value = MainTabsPage } }
                    BackHandler(onBack = onBack)
                    // BookDetailAction also holds unlockTarget and pageState, so it can navigate
                    // as well as drive playback.
                    val onAction = remember(scope, book, audioPlayerController) {
                        BookDetailAction(
                            scope, book, audioPlayerController, unlockTarget, pageState, playingBook, isPlaying,
                            playbackLoading,
                        )
                    }
                    val onRead = remember(libraryPrefs, book) {
                        {
                            // The welfare cover is cached in libraryPrefs before the page changes.
                            cacheWelfareCover(libraryPrefs, book)
                            // returnPage must be written before the switch to SourcePage, because
                            // that page's back action reads returnPage to come back to this detail
                            // page.
                            returnPage.value = page
                            pageState.value = SourcePage(book)
                        }
                    }
                    BookDetailScreen(book, onBack, onAction, onRead)
                }

                is BookPage -> {
                    // Only the exact type string "audio" counts as audio.
                    val isAudio = page.type == "audio"
                    val book = page.book
                    // There are three cases. An audio book with a non-blank sourceUrl gets the
                    // detail screen with a source slot. Any other audio page gets AudioBookScreen,
                    // loaded by bookId. Every other type gets TextBookScreen. Example: type
                    // "audio" with sourceUrl "" takes the second case.
                    if (isAudio && book != null && !book.sourceUrl.isNullOrBlank()) {
                        val onBack = remember { { pageState.value = MainTabsPage } }
                        BackHandler(onBack = onBack)
                        // Keyed on page, so a new BookPage value builds a new slot.
                        val sourceContent = remember(audioPlayerController, scope, libraryStore, page) {
                            AudioSourceSlot(
                                page, mediaState, pendingEpisodes, pendingIndex, pendingOpenPlayer, rewardRequired,
                                pendingIsPlaylist, showDialog, audioPlayerController, scope, pageState, playbackJob,
                                playingBook, playingEpisode, playingEpisodes, isPlaying, playbackLoading,
                                playbackStatus, history, libraryStore, favorites, playbackSpeed,
                            )
                        }
                        // Only sourceContent is passed by name; this call leaves the action and
                        // read callbacks to their defaults.
                        BookDetailScreen(book, onBack, sourceContent = sourceContent)
                    } else if (isAudio) {
                        // Shelf membership is checked by id against favorites, not
                        // history. Reading the snapshot list here recomposes this screen
                        // when items are added or removed.
                        val inShelf = favorites.any { it.id == page.bookId }
                        val onBack = remember { { pageState.value = MainTabsPage } }
                        BackHandler(onBack = onBack)
                        // BookshelfToggle's trailing integer is 0 here, 1 on the text page and 2
                        // on the reader.
                        val onToggleShelf = remember(libraryStore, playerController) {
                            BookshelfToggle(favorites, libraryStore, playerController, 0)
                        }
                        // ChapterOpenAction gets 0 here and 1 in the text-book case. Its other
                        // arguments are the same.
                        val onOpenChapter = remember(scope, bookRepository, audioPlayerController, adManager, page) {
                            ChapterOpenAction(
                                page, mediaState, currentEpisode, rewardRequired, audioSourceUrl, showDialog,
                                adManager, scope, audioPlayerController, bookRepository, playingBook, isPlaying,
                                playbackLoading, unlockTarget, pageState, 0,
                            )
                        }
                        // The same listen request as the text-book branch.
                        val onPlayEpisode = remember(
                            audioPlayerController, scope, bookRepository, libraryStore, adManager, page,
                        ) {
                            HomeTabAction(
                                mediaState, currentEpisode, pendingOpenPlayer, rewardRequired, showDialog,
                                adManager, pageState, audioPlayerController, scope, playbackJob, playingBook,
                                playingEpisode, playingEpisodes, isPlaying, playbackLoading, playbackStatus,
                                history, libraryStore, favorites, bookRepository, playbackSpeed,
                            )
                        }
                        AudioBookScreen(
                            bookRepository, page.bookId, inShelf, onBack, onToggleShelf, onOpenChapter, onPlayEpisode,
                        )
                    } else {
                        val inShelf = favorites.any { it.id == page.bookId }
                        val onBack = remember { { pageState.value = MainTabsPage } }
                        BackHandler(onBack = onBack)
                        val onToggleShelf = remember(libraryStore, playerController) {
                            BookshelfToggle(favorites, libraryStore, playerController, 1)
                        }
                        // mediaState and currentEpisode are written first, because
                        // openPendingReader receives those same holders. A new
                        // mutableStateOf(null) is created on each call, so that last argument is
                        // never shared.
                        val onUnlock = remember(libraryStore, adManager, page) {
                            { book: BookSummary, episode: Episode? ->
                                mediaState.value = book
                                currentEpisode.value = episode
                                openPendingReader(
                                    adManager, mediaState, currentEpisode, readerRewardRequired, history, libraryStore,
                                    favorites, pageState, mutableStateOf(null),
                                )
                            }
                        }
                        // The same listen request as the audio branch.
                        val onPlayEpisode = remember(
                            audioPlayerController, scope, bookRepository, libraryStore, adManager, page,
                        ) {
                            HomeTabAction(
                                mediaState, currentEpisode, pendingOpenPlayer, rewardRequired, showDialog,
                                adManager, pageState, audioPlayerController, scope, playbackJob, playingBook,
                                playingEpisode, playingEpisodes, isPlaying, playbackLoading, playbackStatus,
                                history, libraryStore, favorites, bookRepository, playbackSpeed,
                            )
                        }
                        // Keyed on page like the audio case, so a new text book rebuilds the
                        // chapter action.
                        val onOpenChapter = remember(scope, bookRepository, audioPlayerController, adManager, page) {
                            ChapterOpenAction(
                                page, mediaState, currentEpisode, rewardRequired, audioSourceUrl, showDialog,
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

                // Search returns to MainTabsPage and opens results through the same openBook path
                // as the tabs.
                SearchPage -> {
                    val onBack = remember { { pageState.value = MainTabsPage } }
                    BackHandler(onBack = onBack)
                    val onItemClick = remember { { book: BookSummary -> openBook(pageState, book) } }
                    SearchScreen(bookRepository, onBack, onItemClick)
                }

                // The player shows whatever playingBook holds, whichever page started the
                // playback.
                PlayerPage -> {
                    val book = playingBook.value
                    if (book == null) {
                        // Shown in place of the player while playingBook is null; none of the
                        // player callbacks are built then.
                        EmptyStateText("\u8fd8\u6ca1\u6709\u6b63\u5728\u64ad\u653e\u7684\u5185\u5bb9")
                    } else {
                        val episode = playingEpisode.value
                        val episodes = playingEpisodes.value
                        val playing = isPlaying.value
                        val status = playbackStatus.value
                        // The shelf check uses the playing book's id, so the toggle follows
                        // favorites as it changes.
                        val inShelf = favorites.any { it.id == book.id }
                        val speed = playbackSpeed.value
                        // This action is handed to PlayerScreen as onShowList and is also the back
                        // action below.
                        val onShowList = remember(libraryStore, audioPlayerController) {
                            PlayerActionFunction(
                                audioPlayerController, history, libraryStore, favorites, playingBook,
                                playingEpisode, lastProgressSavedAt, pageState,
                            )
                        }
                        // Back runs the same action as onShowList, not a fixed route.
                        BackHandler { onShowList() }
                        // The book goes into BookPage only when its type is "audio" and its
                        // sourceUrl is non-blank, which is the same test as the first BookPage
                        // case. Example: an audio book with a blank sourceUrl gets a null book and
                        // opens AudioBookScreen by id.
                        val onOpenDetail = remember(book) { { pageState.value = BookPage(book.type, book.takeIf { !book.sourceUrl.isNullOrBlank() && book.type == "audio" }, book.id) } }
                        // Keyed on book among others, so skipping uses the book current when it
                        // was built.
                        val onSkip = remember(libraryStore, audioPlayerController, book, scope, bookRepository, adManager) {
                            PlayerSkipAction(
                                audioPlayerController, book, playbackLoading, isPlaying, history, libraryStore,
                                favorites, playingBook, playingEpisode, lastProgressSavedAt, playingEpisodes,
                                mediaState, pendingEpisodes, pendingIndex, pendingOpenPlayer, rewardRequired,
                                pendingIsPlaylist, showDialog, scope, pageState, playbackJob, playbackStatus,
                                playbackSpeed, currentEpisode, adManager, bookRepository,
                            )
                        }
                        // The speed is stored in the state first and then sent to the controller,
                        // so the screen and the playback agree.
                        val onSpeedChange = remember(audioPlayerController) { { speed: Float -> playbackSpeed.value = speed; audioPlayerController.setSpeed(speed) } }
                        // PlayerEpisodeAction gets the same pending and playback states as the
                        // skip action, so choosing an episode goes through the same request path.
                        val onSelectEpisode = remember(
                            book, audioPlayerController, scope, libraryStore, bookRepository, adManager,
                        ) {
                            PlayerEpisodeAction(
                                book, playingEpisodes, mediaState, pendingEpisodes, pendingIndex, pendingOpenPlayer,
                                rewardRequired, pendingIsPlaylist, showDialog, audioPlayerController, scope, pageState,
                                playbackJob, playingBook, playingEpisode, isPlaying, playbackLoading, playbackStatus,
                                history, libraryStore, favorites, playbackSpeed, currentEpisode, adManager,
                                bookRepository,
                            )
                        }
                        // PlayerShelfAction gets playingEpisode as well as the book, with trailing
                        // integer 0.
                        val onToggleShelf = remember(book, audioPlayerController, libraryStore, playerController) {
                            PlayerShelfAction(
                                favorites, book, audioPlayerController, libraryStore, playerController,
                                playingEpisode, 0,
                            )
                        }
                        // Position and duration come from the screen. savePlaybackProgress also
                        // gets lastProgressSavedAt and the final flag true.
                        val onListAction = remember(libraryStore) {
                            { position: Long, duration: Long ->
                                savePlaybackProgress(
                                    history, libraryStore, favorites, playingBook, playingEpisode, lastProgressSavedAt,
                                    position, duration, true,
                                )
                            }
                        }
                        PlayerScreen(
                            book, episode, episodes, playing, status, inShelf, speed, audioPlayerController,
                            onShowList, onOpenDetail, onSkip, onSpeedChange, onSelectEpisode, onToggleShelf,
                            onListAction,
                            remember(book, episode) {
                                // A new PlayerActionFunction is built for each book and episode
                                // pair. This is a different argument list from the one used for
                                // onShowList.
                                PlayerActionFunction(playbackLoading, history, book, episode, libraryStore, favorites, pageState, mutableStateOf<ReaderTarget?>(null))
                            },
                        )
                    }
                }

                is SourcePage -> {
                    val book = page.book
                    // A missing sourceUrl or coverUrl becomes an empty string before it reaches
                    // SourceScreen.
                    val sourceUrl = book.sourceUrl ?: ""
                    val title = book.title
                    val coverUrl = book.coverUrl ?: ""
                    // ReturnAction reads returnPage, which the detail page's read callback sets
                    // before it navigates here.
                    val onBack = remember { ReturnAction(returnPage, pageState, 1) }
                    BackHandler(onBack = onBack)
                    SourceScreen(sourceUrl, title, coverUrl, onBack)
                }

                HistoryPage -> {
                    // HistoryPage's back reads unlockTarget, with trailing integer 2, unlike the
                    // returnPage-based pages.
                    val onBack = remember { ReturnAction(unlockTarget, pageState, 2) }
                    BackHandler(onBack = onBack)
                    val itemContent = remember(libraryStore) {
                        // Each history row gets returnPage and pageState, the same pair the
                        // ReturnAction back actions read.
                        HistoryItemSlot(history, libraryStore, favorites, returnPage, pageState)
                    }
                    HistoryScreen(onBack, itemContent)
                }

                is ReaderPage -> {
                    // Rebuilt when the ReaderPage value or libraryStore changes. The effect below
                    // restarts on bookId.
                    val loadReader = remember(page, libraryStore) {
                        ReaderPageEffect(history, favorites, libraryStore, page, null)
                    }
                    LaunchedEffect(page.bookId, loadReader)
                    // Recomputed on every recomposition, so the shelf toggle shows as soon as
                    // favorites changes.
                    val inShelf = favorites.any { it.id == page.bookId }
                    // Back reads returnPage, with trailing integer 3.
                    val onBack = remember { ReturnAction(returnPage, pageState, 3) }
                    BackHandler(onBack = onBack)
                    // Opening a chapter from the reader uses the same HomeTabAction listen request
                    // as the tabs.
                    val onOpenChapter = remember(scope, bookRepository, audioPlayerController) {
                        HomeTabAction(
                            mediaState, currentEpisode, pendingOpenPlayer, rewardRequired, showDialog, adManager, pageState,
                            audioPlayerController, scope, playbackJob, playingBook, playingEpisode, playingEpisodes,
                            isPlaying, playbackLoading, playbackStatus, history, libraryStore, favorites,
                            bookRepository, playbackSpeed,
                        )
                    }
                    // BookshelfToggle gets trailing integer 2 on the reader.
                    val onToggleShelf = remember(libraryStore, playerController) {
                        BookshelfToggle(favorites, libraryStore, playerController, 2)
                    }
                    ReaderScreen(
                        bookRepository, page.bookId, page.chapterIndex, onBack, onOpenChapter, inShelf, onToggleShelf,
                    )
                }

                ProfilePage -> {
                    // The same ProfileScreen as tab 5, with PageBiCallback integer 2.
                    val onAction = remember { PageBiCallback(2, pageState) }
                    ProfileScreen(onAction)
                }

                WelfarePage -> {
                    // Leaving the welfare page returns to the first tab, so the tab-4 redirect does
                    // not open it again.
                    val onBack = remember { { selectedTab.value = TabType.Home; pageState.value = MainTabsPage } }
                    BackHandler(onBack = onBack)
                    // Both the screen's own back and the system back run the same onBack.
                    WelfareScreen(adManager, onBack)
                }

                is WebPage -> {
                    // Title and url come from the WebPage value, and back goes to MainTabsPage.
                    val onBack = remember { { pageState.value = MainTabsPage } }
                    BackHandler(onBack = onBack)
                    WebPageScreen(page.title, page.url, onBack)
                }
            }

            // The dialog is drawn over whichever page is current, splash included, while
            // showDialog is true. Setting it false removes the dialog.
            if (showDialog.value) {
                val onDismiss = remember { { showDialog.value = false } }
                // Back press does not dismiss the dialog. Other dismiss requests, such as a tap
                // outside with the default properties, clear showDialog.
                Dialog(
                    onDismissRequest = onDismiss,
                    properties = DialogProperties(dismissOnBackPress = false),
                ) {
                    // The dialog gets the title and message holders plus the pending, playback and
                    // navigation states, so its buttons can update the same state that the page
                    // actions wrote.
                    AppDialogContent(
                        dialogTitle, readerRewardRequired, pendingIsPlaylist, showDialog, dialogMessage, mediaState,
                        currentEpisode, rewardRequired, returnPage, pageState, audioSourceUrl, playingBook, isPlaying,
                        playbackLoading, unlockTarget, pendingEpisodes, pendingIndex, pendingOpenPlayer, playbackJob,
                        playingEpisode, playingEpisodes, playbackStatus, playbackSpeed, history, favorites,
                        adManager, bookRepository, libraryStore, audioPlayerController, scope,
                    )
                }
            }
        }
    }
}
