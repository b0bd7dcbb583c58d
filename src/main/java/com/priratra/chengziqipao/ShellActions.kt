/*
 * Turns the shell's shared state into navigation, listening and page-report actions, plus a few
 * small screens. Each action class holds MutableState holders created by its caller. When invoked,
 * it either writes a new ReaderPageState into the page holder, which switches the visible page, or
 * passes its holders on to requestListen, requestPlaylistPlay, playEpisodeAt or
 * startPendingListen. Playback holders such as playingBook, isPlaying and isBuffering are written
 * both here and by those functions, so any composable reading them sees either side's change.
 * Skipping in the player reuses the list-pick path of PlayerEpisodeAction and saves progress
 * first.
 */
package com.priratra.chengziqipao

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage
import com.priratra.chengziqipao.utils.UserBehaviorTracker.BehaviorModule
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import startup.StartupGate
import kotlin.coroutines.Continuation

// The page router's actions (PageRouter): each does its job through AppScaffold's functions.

/** Shows the page that a screen asks for. */
class PageBiCallback(private val tag: Int, private val pageState: MutableState<ReaderPageState>) : (ReaderPageState) -> Unit {
    /**
     * Replaces the page holder's value at once; whatever reads pageState recomposes onto the new
     * page, and nothing here remembers the page being left.
     */
    override fun invoke(page: ReaderPageState) {
        pageState.value = page
    }
}

/** Back to the page that [target] holds (the page left last). */
class ReturnAction(
    private val target: MutableState<ReaderPageState>, private val pageState: MutableState<ReaderPageState>, private val tag: Int,
) : () -> Unit {
    override fun invoke() {
        // Reads target at press time, not at construction, so a change to target made after this
        // action was built still decides where back leads.
        pageState.value = target.value
    }
}

/** A listen request for a book (and an episode): requestListen, behind the rewarded-ad dialog. */
class HomeTabAction(
    private val pendingBook: MutableState<BookSummary?>, private val pendingEpisode: MutableState<Episode?>,
    private val pendingOpenPlayer: MutableState<Boolean>, private val rewardRequired: MutableState<Boolean>,
    private val showRewardDialog: MutableState<Boolean>, private val adManager: AdManager,
    private val screen: MutableState<ReaderPageState>, private val controller: AudioPlayerController,
    private val scope: CoroutineScope, private val requestId: MutableState<Int>,
    private val playingBook: MutableState<BookSummary?>, private val playingEpisode: MutableState<Episode?>,
    private val playlist: MutableState<List<Episode>>, private val isPlaying: MutableState<Boolean>,
    private val isBuffering: MutableState<Boolean>, private val playbackError: MutableState<String?>,
    private val history: SnapshotStateList<BookSummary>, private val store: LibraryStore,
    private val favorites: SnapshotStateList<BookSummary>, private val session: BookRepository,
    private val playbackSpeed: MutableState<Float>, audioSourceUrl: MutableState<*>? = null,
    unlockTarget: MutableState<ReaderPageState>? = null,
) : (BookSummary, Episode?) -> Unit {
    /**
     * The Long holder passed here is created anew on every call and starts at 0, so nothing
     * requestListen writes into it carries over to the next request.
     */
    override fun invoke(book: BookSummary, episode: Episode?) = requestListen(
        pendingBook, pendingEpisode, pendingOpenPlayer, rewardRequired, showRewardDialog, adManager, screen, controller, scope,
        requestId, playingBook, playingEpisode, playlist, isPlaying, isBuffering, playbackError, history, store, favorites,
        session, mutableStateOf(0L), book, episode,
    )
}

/** A book of the shelf or the history: a welfare book opens its detail, any other its book page. */
fun openShelfBook(pageState: MutableState<ReaderPageState>, book: BookSummary) {
    // The welfare check comes first: a welfare book gets a BookDetailPage carrying the whole
    // summary, while every other book goes through openBook, which is given the page holder to
    // set.
    if (book.isWelfareBook()) pageState.value = BookDetailPage(book) else openBook(pageState, book)
}

/** The 书架 tab's open action. */
@Suppress("UNUSED_PARAMETER")
class LibraryTabAction(
    libraryEditing: MutableState<Boolean>, libraryPrefs: LibraryPrefs, returnPage: MutableState<ReaderPageState>,
    private val pageState: MutableState<ReaderPageState>, scope: CoroutineScope, history: SnapshotStateList<BookSummary>,
    favorites: SnapshotStateList<BookSummary>, pendingBook: MutableState<BookSummary?>,
    pendingEpisodes: MutableState<List<Episode>>, pendingIndex: MutableState<Int>, pendingOpenPlayer: MutableState<Boolean>,
    rewardRequired: MutableState<Boolean>, pendingIsPlaylist: MutableState<Boolean>, showRewardDialog: MutableState<Boolean>,
    controller: AudioPlayerController, requestId: MutableState<Int>, playingBook: MutableState<BookSummary?>,
    playingEpisode: MutableState<Episode?>, playlist: MutableState<List<Episode>>, isPlaying: MutableState<Boolean>,
    isBuffering: MutableState<Boolean>, playbackError: MutableState<String?>, store: LibraryStore,
    playbackSpeed: MutableState<Float>, session: BookRepository, pendingEpisode: MutableState<Episode?>,
    adManager: AdManager, readerRewardRequired: MutableState<Boolean>,
) : (BookSummary) -> Unit {
    /**
     * Delegates to openShelfBook, so opening from the shelf follows the same welfare-book split as
     * the history list.
     */
    override fun invoke(book: BookSummary) = openShelfBook(pageState, book)
}

/** Opens a chapter of the book page in the reader. */
@Suppress("UNUSED_PARAMETER")
class ChapterOpenAction(
    page: BookPage, pendingBook: MutableState<BookSummary?>, pendingEpisode: MutableState<Episode?>,
    rewardRequired: MutableState<Boolean>, audioSourceUrl: MutableState<*>, showRewardDialog: MutableState<Boolean>,
    adManager: AdManager, scope: CoroutineScope, controller: AudioPlayerController, session: BookRepository,
    playingBook: MutableState<BookSummary?>, isPlaying: MutableState<Boolean>, isBuffering: MutableState<Boolean>,
    unlockTarget: MutableState<ReaderPageState>, private val pageState: MutableState<ReaderPageState>, tag: Int,
) : (BookSummary, Episode) -> Unit {
    override fun invoke(book: BookSummary, episode: Episode) {
        // The reader page is built from the book's id and the episode's id, the latter filling
        // ReaderPage's chapterIndex field.
        pageState.value = ReaderPage(book.id, episode.id)
    }
}

/** The detail page's 收听: plays the book's source audio on the player page. */
class BookDetailAction(
    private val scope: CoroutineScope, private val book: BookSummary, private val controller: AudioPlayerController,
    private val unlockTarget: MutableState<ReaderPageState>, private val pageState: MutableState<ReaderPageState>,
    private val playingBook: MutableState<BookSummary?>, private val isPlaying: MutableState<Boolean>,
    private val isBuffering: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // The registered speech stops and the current audio are silenced before the new book is
        // set, so the book's audio does not start over them.
        SpeechPlayer.stopAll()
        controller.stop()
        // playingBook and both flags are set before the page switch, so PlayerPage opens on this
        // book with playing and buffering cleared.
        playingBook.value = book
        setIsPlaying(isPlaying, false)
        setIsBuffering(isBuffering, false)
        pageState.value = PlayerPage
        // The book has no episode list, so a one-off Episode is built from its title, with
        // sourceUrl as both content and source page, and played from position 0. The launch
        // returns at once, after the page has already switched.
        scope.launch { controller.play(Episode(title = book.title, contentUrl = book.sourceUrl, sourcePageUrl = book.sourceUrl), 0L) }
    }
}

/** Plays the episode picked in the player's list (requestPlaylistPlay, no reward: the book already plays). */
@Suppress("UNUSED_PARAMETER")
class PlayerEpisodeAction(
    private val book: BookSummary, private val playlist: MutableState<List<Episode>>,
    private val pendingBook: MutableState<BookSummary?>, private val pendingEpisodes: MutableState<List<Episode>>,
    private val pendingIndex: MutableState<Int>, private val pendingOpenPlayer: MutableState<Boolean>,
    private val rewardRequired: MutableState<Boolean>, private val pendingIsPlaylist: MutableState<Boolean>,
    private val showRewardDialog: MutableState<Boolean>, private val controller: AudioPlayerController,
    private val scope: CoroutineScope, private val pageState: MutableState<ReaderPageState>,
    private val requestId: MutableState<Int>, private val playingBook: MutableState<BookSummary?>,
    private val playingEpisode: MutableState<Episode?>, private val isPlaying: MutableState<Boolean>,
    private val isBuffering: MutableState<Boolean>, private val playbackError: MutableState<String?>,
    private val history: SnapshotStateList<BookSummary>, private val store: LibraryStore,
    private val favorites: SnapshotStateList<BookSummary>, private val playbackSpeed: MutableState<Float>,
    pendingEpisode: MutableState<Episode?>, adManager: AdManager, private val session: BookRepository,
) : (Episode) -> Unit {
    /**
     * indexOf compares by equals against the playlist's current value; an episode that is not in
     * the list gives -1, which play receives unchanged.
     */
    override fun invoke(episode: Episode) = play(playlist.value.indexOf(episode))

    /**
     * Hands the book, the current list and the index to requestPlaylistPlay with both trailing
     * flags false. The index arrives as computed by the caller: for a five-episode list, a skip
     * forward from index 3 passes 4.
     */
    fun play(index: Int) = requestPlaylistPlay(
        pendingBook, pendingEpisodes, pendingIndex, pendingOpenPlayer, rewardRequired, pendingIsPlaylist, showRewardDialog,
        controller, scope, pageState, requestId, playingBook, playingEpisode, playlist, isPlaying, isBuffering, playbackError,
        history, store, favorites, playbackSpeed, book, playlist.value, index, false, false, session,
    )
}

/** The player's previous (-1) and next (+1) episode: saves where the current one stands, then plays the other. */
class PlayerSkipAction(
    private val controller: AudioPlayerController, book: BookSummary, isBuffering: MutableState<Boolean>,
    isPlaying: MutableState<Boolean>, private val history: SnapshotStateList<BookSummary>, private val store: LibraryStore,
    private val favorites: SnapshotStateList<BookSummary>, playingBook: MutableState<BookSummary?>,
    private val playingEpisode: MutableState<Episode?>, private val lastProgressSavedAt: MutableState<Long>,
    playlist: MutableState<List<Episode>>, pendingBook: MutableState<BookSummary?>,
    pendingEpisodes: MutableState<List<Episode>>, pendingIndex: MutableState<Int>, pendingOpenPlayer: MutableState<Boolean>,
    rewardRequired: MutableState<Boolean>, pendingIsPlaylist: MutableState<Boolean>, showRewardDialog: MutableState<Boolean>,
    scope: CoroutineScope, pageState: MutableState<ReaderPageState>, requestId: MutableState<Int>,
    playbackError: MutableState<String?>, playbackSpeed: MutableState<Float>, pendingEpisode: MutableState<Episode?>,
    adManager: AdManager, session: BookRepository,
) : (Int) -> Unit {
    /**
     * Kept as fields because invoke reads the playlist and the playing episode at press time, not
     * at construction.
     */
    private val playingBook = playingBook
    private val playlist = playlist
    /**
     * One PlayerEpisodeAction is built per skip action from the same holders, so a skip plays
     * through the same path as a pick from the player's list.
     */
    private val episodes = PlayerEpisodeAction(
        book, playlist, pendingBook, pendingEpisodes, pendingIndex, pendingOpenPlayer, rewardRequired, pendingIsPlaylist,
        showRewardDialog, controller, scope, pageState, requestId, playingBook, playingEpisode, isPlaying, isBuffering,
        playbackError, history, store, favorites, playbackSpeed, pendingEpisode, adManager, session,
    )

    override fun invoke(step: Int) {
        // The playing episode is located with isSameEpisode against playingEpisode's value at
        // press time.
        val index = playlist.value.indexOfFirst { isSameEpisode(it, playingEpisode.value) }
        // If the playing episode is not found, for example because the playlist is empty, the
        // press does nothing: no progress is saved and no episode starts.
        if (index < 0) return
        // Saved before episodes.play, so the position and duration read from the controller still
        // belong to the episode being left. The position falls back to 0 when the controller has
        // no player.
        savePlaybackProgress(
            history, store, favorites, playingBook, playingEpisode, lastProgressSavedAt,
            controller.player?.currentPosition ?: 0L, controller.duration, true,
        )
        // The step is added to the found index: with the playing episode at index 2, step -1 plays
        // index 1 and step +1 plays index 3.
        episodes.play(index + step)
    }
}

/** The player's shelf toggle for the playing book. */
@Suppress("UNUSED_PARAMETER")
class PlayerShelfAction(
    favorites: SnapshotStateList<BookSummary>, private val book: BookSummary, controller: AudioPlayerController,
    store: LibraryStore, tracker: EventTracker, playingEpisode: MutableState<Episode?>, mode: Int,
) : () -> Unit {
    /**
     * The toggle is built once, so every press uses the same favorites list, store, tracker and
     * mode.
     */
    private val toggle = BookshelfToggle(favorites, store, tracker, mode)

    /**
     * Toggles the book captured at construction, not whatever book is playing when pressed.
     */
    override fun invoke() = toggle(book)
}

/** Reports the page (or the main tab) the user enters. */
@Suppress("FunctionName", "UNUSED_PARAMETER")
fun NavigatorSyncEffect(
    tracker: EventTracker, pageState: MutableState<ReaderPageState>, drawerState: MutableState<TabType>,
    completion: Continuation<Unit>?, tag: Int,
): suspend CoroutineScope.() -> Unit = {
    val page = pageState.value
    when {
        // On MainTabsPage the drawer's tab decides the report, and only Bookstore and Bookshelf
        // have one, so any other tab falls through to null. Each matched case yields an (event,
        // module) pair, reported with the event's name as the final argument; a page matching no
        // case reports nothing.
        page == MainTabsPage && drawerState.value == TabType.Bookstore -> PageEvent.NOVEL_STORE to BehaviorModule.STORE
        page == MainTabsPage && drawerState.value == TabType.Bookshelf -> PageEvent.NOVEL_BOOK_SHELF to BehaviorModule.BOOKSHELF
        // History reports under the bookshelf module and search under the store module, though
        // each is a page of its own.
        page == HistoryPage -> PageEvent.NOVEL_HISTORY to BehaviorModule.BOOKSHELF
        page == SearchPage -> PageEvent.NOVEL_SEARCH_PAGE to BehaviorModule.STORE
        // Any ReaderPage, whatever its book or chapter, reports the same READ_VIEW event.
        page is ReaderPage -> PageEvent.READ_VIEW to BehaviorModule.OTHER
        else -> null
    }?.let { (event, module) -> tracker.trackStoreEvent(event, module, null, event.name) }
}

/** The startup screen, under the built-in pre-ad: done once the pre-ad was watched or the launch mode is no longer 3. */
@Composable
fun SplashScreen(state: StartupGate.Status, adManager: AdManager, onFinished: () -> Unit) {
    // Keyed on state, so a new status restarts the wait. The loop polls StartupGate every 500 ms
    // while it is not completed and its status code is 3, and calls onFinished as soon as either
    // condition fails. If the gate is already completed, or the code is not 3, onFinished runs at
    // once.
    LaunchedEffect(state) {
        while (!StartupGate.isCompleted() && StartupGate.status().code == 3) delay(500L)
        onFinished()
    }
    // Draws nothing but fills the screen while the effect waits.
    Box(Modifier.fillMaxSize())
}

/** The gate after the startup screen: an interstitial ad, then [onFinished]. */
@Composable
fun AdGateScreen(adManager: AdManager, onFinished: () -> Unit) {
    // Keyed on adManager, so the effect runs once per manager; onFinished is called only after
    // showInterstitialAd returns inside the effect.
    LaunchedEffect(adManager) {
        adManager.showInterstitialAd()
        onFinished()
    }
    Box(Modifier.fillMaxSize())
}

/**
 * Centers one line of grey text in all the space it is given.
 */
@Composable
fun EmptyStateText(text: String) {
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { Text(text, color = Color(0xFF8A8A8A)) }
}

/** The 首页 tab: a book opens its page, an author line the search page, a section's 更多 its category. */
@Suppress("UNUSED_PARAMETER")
@Composable
fun HomeTabScreen(
    repository: BookRepository, onItemClick: (BookSummary) -> Unit, onCategoryClick: (String) -> Unit,
    onNavigate: (ReaderPageState) -> Unit, onPlay: (BookSummary, Episode?) -> Unit, tracker: EventTracker,
) = HomeScreen(repository, onItemClick, { onNavigate(SearchPage) }, { title, _ -> onCategoryClick(title) }, onCategoryClick, tracker)

/** The 书城 tab. */
@Suppress("UNUSED_PARAMETER")
@Composable
fun DiscoverTabScreen(
    repository: BookRepository, onItemClick: (BookSummary) -> Unit, onNavigate: (ReaderPageState) -> Unit,
    onPlay: (BookSummary, Episode?) -> Unit, tracker: EventTracker,
) = BookstoreScreen(repository, onItemClick, tracker) { title, apiUrl -> onNavigate(CategoryPage(apiUrl, title)) }

/** A book that has no catalogue page (a web book): its cover and texts, 收听 and 阅读原文, and its source's slot. */
@Composable
fun BookDetailScreen(
    book: BookSummary, onBack: () -> Unit, onAction: (() -> Unit)? = null, onRead: (() -> Unit)? = null,
    sourceContent: (@Composable () -> Unit)? = null,
) {
    Column(Modifier.fillMaxSize().padding(16.dp)) {
        TextButton(onClick = onBack) { Text("返回") }
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The cover loads asynchronously into a fixed 90 by 120 dp box, with the title as its
            // content description.
            AsyncImage(book.coverUrl, book.title, Modifier.size(90.dp, 120.dp))
            Column(Modifier.padding(start = 12.dp)) {
                Text(book.title, fontSize = 20.sp, fontWeight = FontWeight.Bold)
                // A null author, like a null description below, shows as empty text rather than
                // the word null.
                Text(book.author.orEmpty(), color = Color(0xFF6F6F6F))
            }
        }
        Text(book.description.orEmpty(), Modifier.padding(vertical = 12.dp), color = Color(0xFF6F6F6F))
        // Each button appears only if its callback was given; with neither callback the row stays
        // empty.
        Row {
            if (onAction != null) TextButton(onClick = onAction) { Text("收听") }
            if (onRead != null) TextButton(onClick = onRead) { Text("阅读原文") }
        }
        // The source slot, when given, is drawn last, under the buttons.
        sourceContent?.invoke()
    }
}

/** The source audio of a free audio book: 播放 starts it on the player page (requestPlaylistPlay). */
@Suppress("FunctionName")
fun AudioSourceSlot(
    page: BookPage, pendingBook: MutableState<BookSummary?>, pendingEpisodes: MutableState<List<Episode>>,
    pendingIndex: MutableState<Int>, pendingOpenPlayer: MutableState<Boolean>, rewardRequired: MutableState<Boolean>,
    pendingIsPlaylist: MutableState<Boolean>, showRewardDialog: MutableState<Boolean>, controller: AudioPlayerController,
    scope: CoroutineScope, pageState: MutableState<ReaderPageState>, requestId: MutableState<Int>,
    playingBook: MutableState<BookSummary?>, playingEpisode: MutableState<Episode?>, playlist: MutableState<List<Episode>>,
    isPlaying: MutableState<Boolean>, isBuffering: MutableState<Boolean>, playbackError: MutableState<String?>,
    history: SnapshotStateList<BookSummary>, store: LibraryStore, favorites: SnapshotStateList<BookSummary>,
    playbackSpeed: MutableState<Float>,
): @Composable () -> Unit = {
    val book = page.book!!
    // The source episode carries its own URL, so this repository only fills the call.
    val session = remember { BookRepository() }
    TextButton(onClick = {
        requestPlaylistPlay(
            pendingBook, pendingEpisodes, pendingIndex, pendingOpenPlayer, rewardRequired, pendingIsPlaylist, showRewardDialog,
            controller, scope, pageState, requestId, playingBook, playingEpisode, playlist, isPlaying, isBuffering, playbackError,
            history, store, favorites, playbackSpeed, book,
            listOf(Episode(title = book.title, contentUrl = book.sourceUrl, sourcePageUrl = book.sourceUrl)), 0, true,
            rewardRequired.value, session,
        )
    }) { Text("播放") }
}

/** The rewarded-ad dialog of a listen request: 观看广告收听 plays the pending book (or playlist) after the ad. */
@Suppress("UNUSED_PARAMETER")
@Composable
fun AppDialogContent(
    dialogTitle: MutableState<String>, readerRewardRequired: MutableState<Boolean>, pendingIsPlaylist: MutableState<Boolean>,
    showRewardDialog: MutableState<Boolean>, dialogMessage: MutableState<String>, pendingBook: MutableState<BookSummary?>,
    pendingEpisode: MutableState<Episode?>, rewardRequired: MutableState<Boolean>, returnPage: MutableState<ReaderPageState>,
    pageState: MutableState<ReaderPageState>, audioSourceUrl: MutableState<*>, playingBook: MutableState<BookSummary?>,
    isPlaying: MutableState<Boolean>, isBuffering: MutableState<Boolean>, unlockTarget: MutableState<ReaderPageState>,
    pendingEpisodes: MutableState<List<Episode>>, pendingIndex: MutableState<Int>, pendingOpenPlayer: MutableState<Boolean>,
    requestId: MutableState<Int>, playingEpisode: MutableState<Episode?>, playlist: MutableState<List<Episode>>,
    playbackError: MutableState<String?>, playbackSpeed: MutableState<Float>, history: SnapshotStateList<BookSummary>,
    favorites: SnapshotStateList<BookSummary>, adManager: AdManager, session: BookRepository, store: LibraryStore,
    controller: AudioPlayerController, scope: CoroutineScope,
) {
    Column(Modifier.padding(24.dp)) {
        // A blank title or message falls back to a fixed text, so the dialog still reads when the
        // caller set neither.
        Text(dialogTitle.value.ifBlank { "观看广告" }, fontSize = 18.sp, fontWeight = FontWeight.Bold)
        Text(dialogMessage.value.ifBlank { "观看一段广告后即可收听" }, Modifier.padding(vertical = 12.dp))
        Row {
            // Cancel only hides the dialog; the pending book, episode and flags stay as they were
            // set.
            TextButton(onClick = { showRewardDialog.value = false }) { Text("取消") }
            // The dialog is hidden before any ad starts, on both branches. A request with no
            // pending book, or one that was not a playlist, goes to startPendingListen, again with
            // a fresh Long holder starting at 0.
            TextButton(onClick = {
                showRewardDialog.value = false
                val book = pendingBook.value
                if (pendingIsPlaylist.value && book != null) {
                    // Cleared before the ad rather than in its callback, so the flag no longer
                    // marks a pending playlist even if the reward never arrives.
                    pendingIsPlaylist.value = false
                    // The reward flag is cleared and the episode played only inside the callback,
                    // and pendingEpisodes, pendingIndex and pendingOpenPlayer are read when the
                    // callback runs, not when the button was pressed.
                    adManager.showRewardedAd("REWARDED_LISTEN") {
                        setRewardRequired(rewardRequired, false)
                        playEpisodeAt(
                            controller, scope, pageState, requestId, playingBook, playingEpisode, playlist, isPlaying,
                            isBuffering, playbackError, history, store, favorites, playbackSpeed, book, pendingEpisodes.value,
                            pendingIndex.value, pendingOpenPlayer.value, session,
                        )
                    }
                } else startPendingListen(
                    adManager, pendingBook, pendingEpisode, pendingOpenPlayer, rewardRequired, pageState, controller, scope,
                    requestId, playingBook, playingEpisode, playlist, isPlaying, isBuffering, playbackError, history, store,
                    favorites, session, mutableStateOf(0L),
                )
            }) { Text("观看广告收听") }
        }
    }
}
