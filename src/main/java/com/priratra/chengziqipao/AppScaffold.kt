/*
 * Builds the app's top-level Compose shell and the playback, reader and library helpers that its
 * pages call. AppScaffold remembers the shared screen, tab, pending-request and playback states as
 * MutableStates and passes them to PageRouter and AppBottomBar, so pages change shared state by
 * writing to them directly. Effects react to those writes: a one-second tick saves progress,
 * landing on the main tabs reloads favourites and history, and an end-of-episode event plays the
 * next one. Play requests go through requestListen or requestPlaylistPlay, which either park the
 * book in the pending states behind a reward dialog or start playback at once. Each start raises a
 * request id, and a launched coroutine that sees a newer id drops its result. Progress is saved as
 * BookSummary copies in history and favourites, and resolveResumePositionMs reads those copies
 * back.
 */
package com.priratra.chengziqipao

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.SwitchDispatchAction
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.IconButton
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import coil3.compose.AsyncImage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import startup.StartupGate

/**
 * Creates the shell's controller, stores and all shared state once per composition, wires the
 * effects that keep them in step, and renders the bottom bar with the routed page inside a
 * Scaffold.
 */
@Composable
fun AppScaffold() {
    val session = remember { BookRepository() }
    // The controller is published through PlayerRegistry as soon as it is built, so code outside
    // this composable reaches this same instance.
    val controller = remember { AudioPlayerController().also { PlayerRegistry.controller = it } }
    val adManager: AdManager = remember { AdManagerImpl() }
    val scope = rememberCoroutineScope()
    val store = remember { LibraryStore() }
    val prefs = remember { LibraryPrefs() }
    // catalog is a second BookRepository instance. session goes to the retry task, episode loading
    // and playback, while catalog is handed only to PageRouter.
    val catalog = remember { BookRepository() }
    // Filled once on first composition; the MainTabsPage effect below reloads both lists from the
    // store.
    val favorites = remember { mutableStateListOf<BookSummary>().apply { addAll(loadFavorites(store, prefs)) } }
    val history = remember { mutableStateListOf<BookSummary>().apply { addAll(loadHistory(store, prefs)) } }
    // The config is read again on every recomposition, but visibleTabs and initialTab are
    // recomputed only when the fields they are keyed on change.
    val gateConfig = ApiConfig.welfareGateConfig()
    // A tab is visible unless its flag in tabVisibility is not '1'; Category never goes to the bottom bar
    val visibleTabs = remember(gateConfig.tabVisibility) {
        // Flags are matched to entries by position. With a flag string shorter than the entry
        // list, the entries past its end count as visible.
        TabType.entries
            .filterIndexed { index, _ -> gateConfig.tabVisibility.getOrElse(index) { '1' } == '1' }
            .filter { it != TabType.Category }
    }
    val initialTab = remember(gateConfig.mainTabIndex) {
        // The index points into all entries, not into visibleTabs, so it can name a tab that the
        // bar does not show. A negative or too-large index falls back to Home.
        TabType.entries.getOrElse(gateConfig.mainTabIndex) { TabType.Home }
    }
    val selectedTab = remember { mutableStateOf(initialTab) }
    // The code is read on every recomposition, but the remembered screen below uses it only on the
    // first composition.
    val startupCode = StartupGate.status().code
    // SplashPage is chosen only when the gate is not completed and its status code is 3.
    val screen = remember {
        // The choice is made once. The preload effect further down can still move the shell from
        // Splash to the main tabs if the status has changed by then.
        mutableStateOf<ReaderPageState>(if (StartupGate.isCompleted() || startupCode != 3) MainTabsPage else SplashPage)
    }
    val playingBook = remember { mutableStateOf<BookSummary?>(null) }
    val playingEpisode = remember { mutableStateOf<Episode?>(null) }
    val playlist = remember { mutableStateOf<List<Episode>>(emptyList()) }
    val isPlaying = remember { mutableStateOf(false) }
    val isBuffering = remember { mutableStateOf(false) }
    val playbackError = remember { mutableStateOf<String?>(null) }
    // Each play request raises this value. A coroutine keeps the value it was started with and
    // gives up once the two differ, so only the newest request reaches the player.
    val playRequestId = remember { mutableStateOf(0) }
    val playbackSpeed = remember { mutableStateOf(1f) }
    // Counts end-of-episode events from the controller. It starts at 0 so that the next-episode
    // effect does nothing on its first run.
    val playerEventTick = remember { mutableStateOf(0) }
    // A snapshot of the gate status. It is refreshed only by the preload effect.
    val startupStatus = remember { mutableStateOf(StartupGate.status()) }
    val startupHandled = remember { mutableStateOf(false) }
    // previousScreen and returnScreen are kept up to date by the screen effect below. The back
    // handler sends the user to returnScreen.
    val previousScreen = remember { mutableStateOf<ReaderPageState>(MainTabsPage) }
    val returnScreen = remember { mutableStateOf<ReaderPageState>(MainTabsPage) }
    val immersiveMode = remember { mutableStateOf(false) }
    val isBookshelfVisible = remember { mutableStateOf(false) }
    val categoryIndex = remember { mutableStateOf(0) }
    val readerRewardRequired = remember { mutableStateOf(false) }
    val pendingBook = remember { mutableStateOf<BookSummary?>(null) }
    val pendingEpisode = remember { mutableStateOf<Episode?>(null) }
    // Starts true, so the first listen needs a reward. A reward callback sets it to false.
    val rewardRequired = remember { mutableStateOf(true) }
    val pendingOpenPlayer = remember { mutableStateOf(true) }
    val showRewardDialog = remember { mutableStateOf(false) }
    val showExitDialog = remember { mutableStateOf(false) }
    val pendingIsPlaylist = remember { mutableStateOf(false) }
    val pendingEpisodes = remember { mutableStateOf<List<Episode>>(emptyList()) }
    val pendingIndex = remember { mutableStateOf(0) }
    val clockTick = remember { mutableStateOf(0) }
    val adShowCount = remember { mutableStateOf(0) }
    // Wall-clock millis of the last progress write. Resetting it to 0 lets the next unforced save
    // pass the 3-second throttle.
    val lastProgressSavedAt = remember { mutableStateOf(0L) }
    val tracker = remember { EventTracker() }
    val loadState = remember { mutableStateOf(0) }
    val audioSourceUrl = remember { mutableStateOf<String?>(null) }
    val dialogTitle = remember { mutableStateOf("") }
    val dialogMessage = remember { mutableStateOf("") }

    // The effect is keyed on clockTick and increments it at the end, so each run restarts it. This
    // forms a one-second loop for as long as the shell is composed. Ticks 0, 1 and 2 run at about
    // 1 s, 2 s and 3 s.
    LaunchedEffect(clockTick.value) {
        delay(1000L)
        // While audio plays, its progress goes to the history (savePlaybackProgress writes at most every 3 s).
        if (isPlaying.value) savePlaybackProgress(
            history, store, favorites, playingBook, playingEpisode, lastProgressSavedAt,
            controller.player?.currentPosition ?: 0L, controller.duration, false
        )
        // Without this increment the key would not change and the loop would stop after its first
        // pass.
        clockTick.value = clockTick.value + 1
    }
    // The favourites reload whenever the library changes elsewhere (AppContextHolder.notifyLibraryChanged).
    DisposableEffect(Unit) {
        // Keyed on Unit, so the listener is registered once and removed when the shell leaves
        // composition. A disposed shell's lists are then no longer reached.
        val reload = SwitchDispatchAction(6, favorites, store, prefs)
        AppContextHolder.listeners.add(reload)
        onDispose { AppContextHolder.listeners.remove(reload) }
    }
    LaunchedEffect(session) {
        // session is remembered, so this key never changes and the task starts once per
        // composition.
        DelayedRetryTask(0, session).run(this)
    }
    // Runs once. If the gate status changed after the first composition chose Splash, this moves
    // the shell to the main tabs.
    LaunchedEffect(Unit) {
        adManager.preload()
        startupStatus.value = StartupGate.status()
        if (screen.value == SplashPage && startupStatus.value.code != 3) {
            screen.value = MainTabsPage
        }
    }
    // Leaving composition clears the controller's hooks and stops the audio.
    DisposableEffect(controller) {
        // The controller's own listener goes with every player it builds: it reports isPlaying (or
        // a playback error, whose message the player page shows), and the end of an episode
        // advances playerEventTick for the next-episode effect.
        controller.playbackState = { playing: Any? ->
            if (playing is PlaybackException) playbackError.value = "音频播放失败，请尝试重新播放"
            else setIsPlaying(isPlaying, playing == true)
        }
        controller.contextMenu = { playerEventTick.value += 1 }
        PlayerHooksDisposer(controller)
    }
    // While the shell is up, back on a page that the router gives no back handler of its own leaves
    // it for the return screen; on the main tabs and the startup screen it is not taken, and
    // MainActivity's double-press exit runs.
    DisposableEffect(Unit) {
        // The handler returns true only when it moved the screen. A false result leaves the back
        // press to the caller.
        AppContextHolder.backPressHandler = BackPressHandler {
            (screen.value != MainTabsPage && screen.value != SplashPage).also { if (it) screen.value = returnScreen.value }
        }
        BackPressHandlerDisposer()
    }
    DisposableEffect(screen.value) {
        // current is captured when the effect starts, so on dispose it is the screen being left,
        // while screen.value already holds the new one. Trace: Main→Book sets the return target to
        // Main; Book→Player sets it to Book; back from Player lands on Book, which equals the
        // target, so the target resets to Main.
        val current = screen.value
        onDispose {
            previousScreen.value = current
            // Leaving the player never becomes the return target, so "back" from PlayerPage goes
            // to the screen that opened it. Coming back to the return target itself leaves that
            // page's own return unknown, so its back goes to the main tabs instead of to itself.
            if (screen.value == returnScreen.value) returnScreen.value = MainTabsPage
            else if (current != PlayerPage) returnScreen.value = current
        }
    }
    // On leaving composition, each favourite's cover URL is cached under its source URL.
    // Favourites that are later loaded without a cover get it back through applyCachedCover.
    DisposableEffect(Unit) {
        onDispose {
            favorites.forEach { cacheWelfareCover(prefs, it) }
            store.saveFavorites(favorites)
        }
    }
    // The listener below is created once. These updated states let it read the latest screen and
    // return target rather than the values from the first composition.
    val currentScreen = rememberUpdatedState(screen.value)
    val currentReturnScreen = rememberUpdatedState(returnScreen.value)
    DisposableEffect(Unit) {
        val listener = object : Player.Listener {
            override fun onIsPlayingChanged(playing: Boolean) {
                setIsPlaying(isPlaying, playing)
            }

            override fun onPlaybackStateChanged(playbackState: Int) {
                // Buffering is true only in STATE_BUFFERING. Ready, idle and ended all clear it.
                setIsBuffering(isBuffering, playbackState == Player.STATE_BUFFERING)
            }

            // On a playback error, the player screen is closed back to the return screen; other
            // screens stay as they are (the error itself comes through the controller's hook above).
            override fun onPlayerError(error: PlaybackException) {
                previousScreen.value = currentScreen.value
                if (currentScreen.value == PlayerPage) screen.value = currentReturnScreen.value
            }
        }
        // The listener is attached only if a player exists at this moment. A player created later
        // gets no listener from this effect; isPlaying and the end of an episode come through the
        // controller's hooks above.
        controller.player?.addListener(listener)
        DisposeAction { controller.player?.removeListener(listener) }
    }
    // Runs on every screen change, including the first composition, but reloads only on
    // MainTabsPage. The lists are refilled in place, so composables holding these
    // SnapshotStateLists see the new contents.
    LaunchedEffect(screen.value) {
        if (screen.value == MainTabsPage) {
            val freshFavorites = loadFavorites(store, prefs)
            favorites.clear()
            favorites.addAll(freshFavorites)
            val freshHistory = loadHistory(store, prefs)
            history.clear()
            history.addAll(freshHistory)
        }
    }
    LaunchedEffect(playerEventTick.value) {
        // With no playing book there is nothing to advance.
        val book = playingBook.value ?: return@LaunchedEffect
        val episodes = playlist.value
        // indexOfFirst gives -1 when the current episode is not in the playlist, so nextIndex
        // becomes 0 and fails the range check.
        val nextIndex = episodes.indexOfFirst { isSameEpisode(it, playingEpisode.value) } + 1
        // With 5 episodes and the current one at index 2, nextIndex is 3 and plays. At index 4,
        // nextIndex is 5, which is not below the size, so playback stops. The tick > 0 test skips
        // the run at composition.
        if (playerEventTick.value > 0 && nextIndex in 1 until episodes.size) {
            // openPlayer is false, so auto-advance keeps the current screen.
            playEpisodeAt(
                controller, scope, screen, playRequestId, playingBook, playingEpisode, playlist, isPlaying,
                isBuffering, playbackError, history, store, favorites, playbackSpeed, book, episodes, nextIndex, false, session
            )
        }
    }
    Scaffold(
        bottomBar = {
            if (!immersiveMode.value) {
                // The bar gets the shared states themselves, not their values, so taps on it can
                // switch screens and tabs directly.
                AppBottomBar(
                    screen, selectedTab, isBookshelfVisible, controller, visibleTabs, playingBook,
                    playingEpisode, isPlaying
                )
            }
        },
        containerColor = Color.White
    ) { padding ->
        PageRouter(
            screen, visibleTabs, gateConfig, tracker, adManager, catalog, controller, scope, store, favorites, history, prefs,
            initialTab, selectedTab, loadState, startupStatus, pendingBook, pendingEpisode, pendingOpenPlayer, rewardRequired,
            showRewardDialog, playRequestId, playingBook, playingEpisode, playlist, isPlaying, isBuffering, playbackError,
            playbackSpeed, audioSourceUrl, previousScreen, isBookshelfVisible, returnScreen, pendingEpisodes, pendingIndex,
            pendingIsPlaylist, readerRewardRequired, lastProgressSavedAt, dialogTitle, dialogMessage,
        )(padding)
    }
}

/**
 * Draws one item for each entry in labels and highlights the one equal to tab. A tap only reports
 * the item through onTab; the caller must update tab itself.
 */
@Composable
fun BottomNavigationBar(tab: TabType, labels: List<TabType>, onTab: (TabType) -> Unit) {
    val active = Color(0xFFFFB300)
    val inactive = Color(0xFF333333)
    NavigationBar(containerColor = Color.White, tonalElevation = 0.dp) {
        labels.forEach { item ->
            val selected = tab == item
            NavigationBarItem(
                selected = selected,
                onClick = { onTab(item) },
                icon = { BottomTabIcon(item, selected) },
                label = { Text(item.label, color = if (selected) active else inactive, fontSize = 11.sp) }
            )
        }
    }
}

/**
 * Draws up to three layers on a 28 dp canvas: a glow disc of radius 14 dp that is fully
 * transparent when not selected, a ring of about 8.96 dp with a 2 dp stroke (converted to pixels
 * through density), and, for Home only, a filled dot of about 3.36 dp.
 */
@Composable
fun BottomTabIcon(item: TabType, selected: Boolean) {
    val active = Color(0xFFFFB300)
    val tint = if (selected) active else Color(0xFF4A4A4A)
    val softGlow = active.copy(alpha = if (selected) 0.15f else 0f)
    Canvas(Modifier.size(28.dp)) {
        drawCircle(color = softGlow, radius = size.minDimension * 0.50f)
        drawCircle(tint, radius = size.minDimension * 0.32f, style = Stroke(2f * density))
        if (item == TabType.Home) {
            drawCircle(tint, radius = size.minDimension * 0.12f)
        }
    }
}

/**
 * The corner radius of 22 dp is half the 44 dp height, so both ends of the button are fully round.
 */
@Composable
fun PrimaryAction(text: String, onClick: () -> Unit, modifier: Modifier) {
    Button(onClick = onClick, modifier = modifier.height(44.dp), shape = RoundedCornerShape(22.dp), colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFE9B91F), contentColor = Color(0xFF222222)), contentPadding = PaddingValues(horizontal = 18.dp)) { Text(text) }
}

/**
 * Renders nothing when there is no book. Otherwise it shows a tappable bar with the cover, the
 * episode title (or the book title if there is no episode) and the position over the duration.
 * onToggle receives the play/pause tap.
 */
@Composable
fun FloatingPlayer(summary: BookSummary?, episode: Episode?, controller: AudioPlayerController, isPlaying: Boolean, onClick: () -> Unit, onToggle: () -> Unit) {
    if (summary == null) return
    // The transition always runs. One full turn takes 8000 ms, which is 45° per second, and it
    // restarts from 0°.
    val rotation = rememberInfiniteTransition(label = "floating-cover").animateFloat(
        initialValue = 0f,
        targetValue = 360f,
        animationSpec = infiniteRepeatable(animation = tween(8000, easing = LinearEasing), repeatMode = RepeatMode.Restart),
        label = "floating-cover-rotation"
    ).value
    // When paused, the cover snaps back to 0° instead of holding its angle.
    val angle = if (isPlaying) rotation else 0f
    Row(
        Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 6.dp).clip(RoundedCornerShape(12.dp)).background(Color(0xFFFFF6D8)).clickable(onClick = onClick).padding(horizontal = 12.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        BookCover(summary, Modifier.size(44.dp).rotate(angle), circle = true)
        Spacer(Modifier.width(10.dp))
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            Text(episode?.title ?: summary.title, fontWeight = FontWeight.SemiBold, overflow = TextOverflow.Ellipsis, maxLines = 1)
            // The position is read from the player when this composes, and 0 is shown if there is
            // no player.
            Text("${(controller.player?.currentPosition ?: 0L).formatTime()} / ${controller.duration.formatTime()}", color = Color(0xFF6F6F6F), fontSize = 12.sp)
        }
        IconButton(onClick = { onToggle() }) { Text(if (isPlaying) "暂停" else "播放", color = Color(0xFF222222), fontSize = 13.sp) }
        IconButton(onClick = {}) {}
    }
}

/**
 * Returns null for a null or blank title. An exact title wins first; otherwise the first episode
 * in list order whose title contains the given one, or is contained in it, is returned.
 */
fun findEpisodeByTitle(episodes: List<Episode>, title: String?): Episode? {
    if (title == null || title.isBlank()) return null
    return episodes.find { it.title == title } ?: episodes.find { it.title.contains(title) || title.contains(it.title) }
}

/**
 * Looks for a resume point for episode in three places, in order: the book itself, its history
 * entry and its favourite entry. The first one whose saved episode matches and that has a positive
 * position supplies the result. A null episode or no match gives 0.
 */
fun resolveResumePositionMs(history: SnapshotStateList<BookSummary>, favorites: SnapshotStateList<BookSummary>, book: BookSummary, episode: Episode?): Long {
    val persistedProgress = listOfNotNull(book, history.find { it.id == book.id }, favorites.find { it.id == book.id })
        .firstOrNull { saved ->
            if (episode == null) return@firstOrNull false
            val lastEpisodeId = saved.lastEpisodeId
            val lastSourcePageUrl = saved.lastEpisodeSourcePageUrl
            val lastTitle = saved.lastEpisodeTitle
            // The episode matches by server id, or by the hash of its source page URL, which is
            // the key buildHistoryEntry stores when the id is 0. Failing that, it matches by the
            // same page URL or, when no episode key was saved, by a title equal to or containing
            // the saved title, in either direction (with a key, a title that contains the other,
            // like "第1集" in "第1集（下）", is another episode).
            val matches = (lastEpisodeId != null && (
                (episode.id > 0 && episode.id == lastEpisodeId) ||
                    (!episode.sourcePageUrl.isNullOrBlank() && episode.sourcePageUrl.hashCode() == lastEpisodeId)
                )) ||
                (!lastSourcePageUrl.isNullOrBlank() && lastSourcePageUrl == episode.sourcePageUrl) ||
                (lastEpisodeId == null && !lastTitle.isNullOrBlank() &&
                    (episode.title == lastTitle ||
                        episode.title.contains(lastTitle) ||
                        lastTitle.contains(episode.title)))
            // Requiring a positive position keeps a candidate that saved 0 from hiding a later
            // candidate that has real progress.
            matches && (saved.lastPlaybackPositionMs ?: 0L) > 0L
        }
        ?.lastPlaybackPositionMs
    // A negative saved position is treated as 0.
    return persistedProgress?.takeIf { it >= 0L } ?: 0L
}

/**
 * Returns the first non-null last-episode title found on the book, then in history, then in
 * favourites, matched by book id.
 */
fun resolveLastEpisodeTitle(history: SnapshotStateList<BookSummary>, favorites: SnapshotStateList<BookSummary>, book: BookSummary): String? =
    book.lastEpisodeTitle
        ?: history.find { it.id == book.id }?.lastEpisodeTitle
        ?: favorites.find { it.id == book.id }?.lastEpisodeTitle

/**
 * Ids are compared only when both are positive. If either id is 0 or less, both must share a
 * non-blank source page URL. For example, id 12 against id 0 falls through to the URL test.
 */
fun isSameEpisode(left: Episode?, right: Episode?): Boolean {
    if (left == null || right == null) return false
    if (left.id > 0 && right.id > 0) return left.id == right.id
    return !left.sourcePageUrl.isNullOrBlank() && left.sourcePageUrl == right.sourcePageUrl
}

/**
 * A positive pageIndex wins. Otherwise an offset above 50 is used, so pageIndex 0 with offset 120
 * gives 120, offset 30 gives 0, and a null progress gives 0.
 */
fun resolveStartPage(progress: ReaderProgressState?): Int {
    val remotePageId = progress?.pageIndex ?: 0
    if (remotePageId > 0) return remotePageId
    val remotePosition = progress?.offset ?: 0
    if (remotePosition > 50 && remotePosition >= 0) return remotePosition
    return 0
}

/**
 * Only fills in a missing cover. It looks up the cover under a key built from the hash of the
 * source URL, which is the key cacheWelfareCover writes. With no source URL, no prefs or no cached
 * value, the summary comes back unchanged.
 */
fun applyCachedCover(prefs: LibraryPrefs, summary: BookSummary): BookSummary {
    if (!summary.coverUrl.isNullOrBlank()) return summary
    val sourceUrl = summary.sourceUrl?.takeIf { it.isNotBlank() } ?: return summary
    val cached = prefs.prefs?.getString("welfare_cover_${sourceUrl.hashCode()}", null)
        ?.takeIf { it.isNotBlank() } ?: return summary
    return summary.copy(coverUrl = cached)
}

/**
 * Both the source URL and the cover URL must be non-blank, or nothing is written.
 */
fun cacheWelfareCover(prefs: LibraryPrefs, summary: BookSummary) {
    val sourceUrl = summary.sourceUrl?.takeIf { it.isNotBlank() } ?: return
    val coverUrl = summary.coverUrl?.takeIf { it.isNotBlank() } ?: return
    prefs.saveString("welfare_cover_${sourceUrl.hashCode()}", coverUrl)
}

/**
 * Removes every entry with the same id, then inserts the book at the front. The list stays
 * newest-first, with one entry per id.
 */
fun addToHistory(list: MutableList<BookSummary>, book: BookSummary) {
    list.removeAll { it.id == book.id }
    list.add(0, book)
}

/**
 * Formats as minutes:seconds, with minutes not padded. 125000 gives "2:05", 3725000 gives "62:05",
 * and negative values give "0:00".
 */
fun Long.formatTime(): String {
    val safeMs = if (this < 0L) 0L else this
    val safeSeconds = (safeMs / 1000).toInt()
    return "${safeSeconds / 60}:${(safeSeconds % 60).toString().padStart(2, '0')}"
}

/**
 * Assumes 4.8 characters per second at speed 1. 960 characters at speed 1 gives 200000 ms, and at
 * speed 2 gives 100000 ms. Speed is clamped to at least 0.1, and a negative count gives 0.
 */
fun estimateDurationMs(speed: Float, charCount: Int): Long {
    val safeWords = if (charCount < 0) 0 else charCount
    return (safeWords / (speed.coerceAtLeast(0.1f) * 4.8f) * 1000f).toLong().coerceAtLeast(0L)
}

/**
 * A book counts here either by its source field or when it is a reading book whose id equals the
 * hash of its source URL.
 */
fun BookSummary.isWelfareBook(): Boolean =
    source == "welfare" || (!sourceUrl.isNullOrBlank() && type == "reading" && id == sourceUrl.hashCode())

/**
 * Needs the audio type and a source URL, must not be a welfare book, and must come from a banner
 * or have no source id.
 */
fun BookSummary.isFreeAudio(): Boolean = type == "audio" && !sourceUrl.isNullOrBlank() && !isWelfareBook() && (source == "banner" || sourceId.isNullOrBlank())

/**
 * True for an audio book with a source URL when the episode has no server id (0) but does have a
 * source page URL.
 */
fun BookSummary.isUnresolvedAudioEpisode(episode: Episode?): Boolean = type == "audio" && !sourceUrl.isNullOrBlank() && episode != null && episode.id == 0 && !episode.sourcePageUrl.isNullOrBlank()

/**
 * Reads the stored favourites and fills in cached covers. The list is written back only if a cover
 * was added, so a load with nothing new does not write.
 */
fun loadFavorites(store: LibraryStore, prefs: LibraryPrefs): List<BookSummary> {
    val stored = store.readBooks("library_favorites_v1")
    val cached = stored.map { applyCachedCover(prefs, it) }
    if (cached != stored) store.saveFavorites(cached)
    return cached
}

/**
 * Same as loadFavorites, applied to the history list.
 */
fun loadHistory(store: LibraryStore, prefs: LibraryPrefs): List<BookSummary> {
    val stored = store.readBooks("library_history_v1")
    val cached = stored.map { applyCachedCover(prefs, it) }
    if (cached != stored) store.saveHistory(cached)
    return cached
}

/**
 * Builds the history copy of book with the episode's keys, the position and the listen time. It
 * keeps the favourite's favoritedAtMillis when the book is a favourite, so saving progress does
 * not overwrite it.
 */
fun buildHistoryEntry(favorites: SnapshotStateList<BookSummary>, book: BookSummary, episode: Episode?, positionMs: Long, durationMs: Long): BookSummary {
    val favorite = favorites.find { it.id == book.id }
    // Episodes without a server id are keyed by the hash of their source page
    val episodeKey = when {
        episode == null -> null
        episode.id > 0 -> episode.id
        else -> episode.sourcePageUrl?.hashCode()
    }
    // The position is clamped to at least 0. A duration of 0 or less is stored as null, and a
    // blank or missing type becomes "audio".
    return book.copy(
        lastEpisodeTitle = episode?.title,
        lastListenedAtMillis = System.currentTimeMillis(),
        favoritedAtMillis = favorite?.favoritedAtMillis ?: book.favoritedAtMillis,
        lastEpisodeId = episodeKey,
        lastEpisodeSourcePageUrl = episode?.sourcePageUrl,
        lastPlaybackPositionMs = if (positionMs < 0L) 0L else positionMs,
        lastPlaybackDurationMs = durationMs.takeIf { it > 0L },
        type = book.type?.takeIf { it.isNotBlank() } ?: "audio"
    )
}

/**
 * Does nothing without a playing book and episode. Unforced calls within 3000 ms of the last write
 * return early: after a save at 10000, a call at 12000 is skipped and a call at 13000 writes.
 */
fun savePlaybackProgress(
    history: SnapshotStateList<BookSummary>, store: LibraryStore, favorites: SnapshotStateList<BookSummary>,
    playingBook: MutableState<BookSummary?>, playingEpisode: MutableState<Episode?>,
    lastProgressSavedAt: MutableState<Long>, positionMs: Long, durationMs: Long, force: Boolean
) {
    val book = playingBook.value ?: return
    val episode = playingEpisode.value ?: return
    val now = System.currentTimeMillis()
    // Throttle writes to once every 3 seconds unless forced
    if (!force && now - lastProgressSavedAt.value < 3000L) return
    lastProgressSavedAt.value = now
    val entry = buildHistoryEntry(favorites, book, episode, positionMs, durationMs)
    addToHistory(history, entry)
    store.saveHistory(history)
    // Favourites are updated only when the book is one of them, and only the progress fields are
    // copied, so the favourite's other fields stay as they were.
    val index = favorites.indexOfFirst { it.id == book.id }.takeIf { it >= 0 } ?: return
    favorites[index] = favorites[index].copy(
        lastEpisodeTitle = entry.lastEpisodeTitle,
        lastListenedAtMillis = entry.lastListenedAtMillis,
        lastEpisodeId = entry.lastEpisodeId,
        lastEpisodeSourcePageUrl = entry.lastEpisodeSourcePageUrl,
        lastPlaybackPositionMs = entry.lastPlaybackPositionMs,
        lastPlaybackDurationMs = entry.lastPlaybackDurationMs
    )
    store.saveFavorites(favorites)
}

/**
 * Plays episodes[index] of a known playlist. An index out of range returns before any state
 * changes. Otherwise it stops all current audio, publishes the new book, episode and playlist,
 * then starts playback in a coroutine at the resume position and applies the current speed.
 */
fun playEpisodeAt(
    controller: AudioPlayerController, scope: CoroutineScope, screen: MutableState<ReaderPageState>,
    requestId: MutableState<Int>, playingBook: MutableState<BookSummary?>, playingEpisode: MutableState<Episode?>,
    playlist: MutableState<List<Episode>>, isPlaying: MutableState<Boolean>, isBuffering: MutableState<Boolean>,
    playbackError: MutableState<String?>, history: SnapshotStateList<BookSummary>, store: LibraryStore,
    favorites: SnapshotStateList<BookSummary>, playbackSpeed: MutableState<Float>, summary: BookSummary,
    episodes: List<Episode>, index: Int, openPlayer: Boolean, session: BookRepository
) {
    val episode = episodes.getOrNull(index) ?: return
    if (openPlayer) screen.value = PlayerPage
    requestId.value = currentRequestId(requestId) + 1
    val currentRequest = requestId.value
    SpeechPlayer.stopAll()
    controller.stop()
    // The book is marked as audio whatever its stored type, so later history entries record it as
    // audio.
    playingBook.value = summary.copy(type = "audio")
    playingEpisode.value = episode
    playlist.value = episodes
    setIsPlaying(isPlaying, false)
    setIsBuffering(isBuffering, false)
    playbackError.value = null
    scope.launch {
        val startMs = resolveResumePositionMs(history, favorites, summary, episode)
        // If another request raised the id before this coroutine ran, this one gives up and does
        // not play.
        if (currentRequestId(requestId) != currentRequest) return@launch
        controller.play(episode, startMs, session, playbackError)
        controller.player?.setPlaybackSpeed(playbackSpeed.value)
    }
}

/**
 * Opens the reader for the pending book. When a reader reward is required, it opens only from the
 * ad's completion callback, which also clears the requirement so later openings skip the ad.
 */
fun openPendingReader(
    adManager: AdManager, pendingBook: MutableState<BookSummary?>, pendingEpisode: MutableState<Episode?>,
    readerRewardRequired: MutableState<Boolean>, history: SnapshotStateList<BookSummary>, store: LibraryStore,
    favorites: SnapshotStateList<BookSummary>, screen: MutableState<ReaderPageState>, readerTarget: MutableState<ReaderTarget?>
) {
    val book = pendingBook.value ?: return
    val episode = pendingEpisode.value
    if (readerRewardRequired.value) {
        adManager.showRewardedAd("REWARDED_READER") {
            readerRewardRequired.value = false
            openReader(history, book, episode, store, favorites, screen, readerTarget)
        }
        return
    }
    openReader(history, book, episode, store, favorites, screen, readerTarget)
}

/**
 * Records the visit in history with the episode title and time but no playback position, and
 * refreshes the favourite's listen time if the book is a favourite. It then switches to the reader
 * at chapter 0.
 */
fun openReader(
    history: SnapshotStateList<BookSummary>, summary: BookSummary, episode: Episode?, store: LibraryStore,
    favorites: SnapshotStateList<BookSummary>, screen: MutableState<ReaderPageState>, readerTarget: MutableState<ReaderTarget?>
) {
    val now = System.currentTimeMillis()
    addToHistory(history, summary.copy(lastEpisodeTitle = episode?.title, lastListenedAtMillis = now))
    store.saveHistory(history)
    val index = favorites.indexOfFirst { it.id == summary.id }.takeIf { it >= 0 }
    if (index != null) {
        favorites[index] = favorites[index].copy(lastListenedAtMillis = now)
        store.saveFavorites(favorites)
    }
    // The reader is entered through a ReaderPage; readerTarget carries the episode.
    screen.value = ReaderPage(bookId = summary.id, chapterIndex = 0)
    readerTarget.value = ReaderTarget(summary.id, episode?.id)
}

/**
 * Starts listening to the pending book. When a reward is required, the player screen opens first,
 * and playback starts only inside the ad's completion callback, which also clears the reward flag.
 */
fun startPendingListen(
    adManager: AdManager, pendingBook: MutableState<BookSummary?>, pendingEpisode: MutableState<Episode?>,
    pendingOpenPlayer: MutableState<Boolean>, rewardRequired: MutableState<Boolean>, screen: MutableState<ReaderPageState>,
    controller: AudioPlayerController, scope: CoroutineScope, requestId: MutableState<Int>,
    playingBook: MutableState<BookSummary?>, playingEpisode: MutableState<Episode?>,
    playlist: MutableState<List<Episode>>, isPlaying: MutableState<Boolean>, isBuffering: MutableState<Boolean>,
    playbackError: MutableState<String?>, history: SnapshotStateList<BookSummary>, store: LibraryStore,
    favorites: SnapshotStateList<BookSummary>, session: BookRepository, lastProgressSavedAt: MutableState<Long>
) {
    val book = pendingBook.value ?: return
    val episode = pendingEpisode.value
    val openPlayer = pendingOpenPlayer.value
    val needsReward = rewardRequired.value
    if (openPlayer) screen.value = PlayerPage
    if (needsReward) {
        adManager.showRewardedAd("REWARDED_LISTEN") {
            setRewardRequired(rewardRequired, false)
            startListening(
                controller, book, episode, scope, requestId, playingBook, playingEpisode, playlist, isPlaying,
                isBuffering, playbackError, history, store, favorites, session, lastProgressSavedAt
            )
        }
        return
    }
    startListening(
        controller, book, episode, scope, requestId, playingBook, playingEpisode, playlist, isPlaying,
        isBuffering, playbackError, history, store, favorites, session, lastProgressSavedAt
    )
}

/**
 * Plays a book whose playlist is not yet known. The old playlist is cleared right away, and the
 * episodes are loaded in a coroutine.
 */
fun startListening(
    controller: AudioPlayerController, summary: BookSummary, episode: Episode?, scope: CoroutineScope,
    requestId: MutableState<Int>, playingBook: MutableState<BookSummary?>, playingEpisode: MutableState<Episode?>,
    playlist: MutableState<List<Episode>>, isPlaying: MutableState<Boolean>, isBuffering: MutableState<Boolean>,
    playbackError: MutableState<String?>, history: SnapshotStateList<BookSummary>, store: LibraryStore,
    favorites: SnapshotStateList<BookSummary>, session: BookRepository, lastProgressSavedAt: MutableState<Long>
) {
    requestId.value = currentRequestId(requestId) + 1
    val currentRequest = requestId.value
    SpeechPlayer.stopAll()
    controller.stop()
    playingBook.value = summary
    playingEpisode.value = episode
    playlist.value = emptyList()
    setIsPlaying(isPlaying, false)
    setIsBuffering(isBuffering, false)
    playbackError.value = null
    scope.launch {
        // Loading can take time, so the request id is checked afterwards. A newer request that
        // started during loading wins.
        val episodes = session.loadEpisodes(summary)
        if (currentRequestId(requestId) != currentRequest) return@launch
        playlist.value = episodes
        // The target is the given episode, otherwise the one whose title matches the last saved
        // title, otherwise the first episode. With no episodes and no given episode, playback
        // stops after the empty playlist is published.
        val target = episode
            ?: findEpisodeByTitle(episodes, resolveLastEpisodeTitle(history, favorites, summary))
            ?: episodes.firstOrNull()
            ?: return@launch
        playingEpisode.value = target
        // Resetting the throttle lets the first tick after this start save progress straight away.
        lastProgressSavedAt.value = 0L
        controller.play(target, resolveResumePositionMs(history, favorites, summary, target), session, playbackError)
    }
}

/**
 * Sets the pending book and episode. When requireReward is true it only shows the reward dialog.
 * Otherwise playback starts in a coroutine that loads the playlist and plays the given episode
 * from 0 ms rather than from a resume point. A null episode loads the playlist but plays nothing.
 */
fun prepareListen(
    pendingBook: MutableState<BookSummary?>, pendingEpisode: MutableState<Episode?>,
    rewardRequired: MutableState<Boolean>, pendingOpenPlayer: MutableState<Boolean>,
    showRewardDialog: MutableState<Boolean>, adManager: AdManager, scope: CoroutineScope,
    controller: AudioPlayerController, session: BookRepository, requestId: MutableState<Int>,
    playingBook: MutableState<BookSummary?>, playingEpisode: MutableState<Episode?>,
    playlist: MutableState<List<Episode>>, playbackError: MutableState<String?>,
    summary: BookSummary, episode: Episode?, requireReward: Boolean
) {
    pendingBook.value = summary
    pendingEpisode.value = episode
    setRewardRequired(rewardRequired, requireReward)
    pendingOpenPlayer.value = true
    if (requireReward) {
        setShowRewardDialog(showRewardDialog, true)
        return
    }
    if (rewardRequired.value) {
        adManager.showRewardedAd("REWARDED_LISTEN") {
            setRewardRequired(rewardRequired, false)
            scope.launch {
                requestId.value = currentRequestId(requestId) + 1
                playingBook.value = summary
                playingEpisode.value = episode
                playbackError.value = null
                playlist.value = session.loadEpisodes(summary)
                episode?.let { controller.play(it, 0L, session, playbackError) }
            }
        }
        return
    }
    scope.launch {
        requestId.value = currentRequestId(requestId) + 1
        playingBook.value = summary
        playingEpisode.value = episode
        playbackError.value = null
        playlist.value = session.loadEpisodes(summary)
        episode?.let { controller.play(it, 0L, session, playbackError) }
    }
}

/**
 * A missing or blank type is treated as "reading". Only free audio passes the summary along; other
 * books pass just the id. For example, an audio book from a non-banner source with a sourceId gets
 * a BookPage with a null book.
 */
fun openBook(screen: MutableState<ReaderPageState>, summary: BookSummary) {
    val type = summary.type?.takeIf { it.isNotBlank() } ?: "reading"
    screen.value = if (type == "audio" && summary.isFreeAudio()) {
        BookPage(type = "audio", book = summary.copy(type = "audio"), bookId = summary.id)
    } else {
        BookPage(type = type, book = null, bookId = summary.id)
    }
}

/**
 * requireReward defaults to true, so a plain call parks the request and shows the reward dialog.
 * With false, the flag is cleared first, so startPendingListen plays without an ad.
 */
fun requestListen(
    pendingBook: MutableState<BookSummary?>, pendingEpisode: MutableState<Episode?>,
    pendingOpenPlayer: MutableState<Boolean>, rewardRequired: MutableState<Boolean>,
    showRewardDialog: MutableState<Boolean>, adManager: AdManager, screen: MutableState<ReaderPageState>,
    controller: AudioPlayerController, scope: CoroutineScope, requestId: MutableState<Int>,
    playingBook: MutableState<BookSummary?>, playingEpisode: MutableState<Episode?>,
    playlist: MutableState<List<Episode>>, isPlaying: MutableState<Boolean>, isBuffering: MutableState<Boolean>,
    playbackError: MutableState<String?>, history: SnapshotStateList<BookSummary>, store: LibraryStore,
    favorites: SnapshotStateList<BookSummary>, session: BookRepository, lastProgressSavedAt: MutableState<Long>,
    summary: BookSummary, episode: Episode? = null, requireReward: Boolean = true
) {
    pendingBook.value = summary
    pendingEpisode.value = episode
    pendingOpenPlayer.value = true
    setRewardRequired(rewardRequired, requireReward)
    if (requireReward) {
        setShowRewardDialog(showRewardDialog, true)
        return
    }
    startPendingListen(
        adManager, pendingBook, pendingEpisode, pendingOpenPlayer, rewardRequired, screen, controller, scope,
        requestId, playingBook, playingEpisode, playlist, isPlaying, isBuffering, playbackError, history, store,
        favorites, session, lastProgressSavedAt
    )
}

/**
 * With needsReward, the whole playlist request (book, episodes, index, openPlayer) is parked,
 * marked as a playlist request and followed by the dialog. Otherwise the episode plays at once.
 */
fun requestPlaylistPlay(
    pendingBook: MutableState<BookSummary?>, pendingEpisodes: MutableState<List<Episode>>,
    pendingIndex: MutableState<Int>, pendingOpenPlayer: MutableState<Boolean>,
    rewardRequired: MutableState<Boolean>, pendingIsPlaylist: MutableState<Boolean>,
    showRewardDialog: MutableState<Boolean>, controller: AudioPlayerController, scope: CoroutineScope,
    screen: MutableState<ReaderPageState>, requestId: MutableState<Int>, playingBook: MutableState<BookSummary?>,
    playingEpisode: MutableState<Episode?>, playlist: MutableState<List<Episode>>,
    isPlaying: MutableState<Boolean>, isBuffering: MutableState<Boolean>, playbackError: MutableState<String?>,
    history: SnapshotStateList<BookSummary>, store: LibraryStore, favorites: SnapshotStateList<BookSummary>,
    playbackSpeed: MutableState<Float>, summary: BookSummary, episodes: List<Episode>, index: Int,
    openPlayer: Boolean, needsReward: Boolean, session: BookRepository
) {
    if (needsReward) {
        pendingBook.value = summary
        pendingEpisodes.value = episodes
        pendingIndex.value = index
        pendingOpenPlayer.value = openPlayer
        setRewardRequired(rewardRequired, true)
        pendingIsPlaylist.value = true
        setShowRewardDialog(showRewardDialog, true)
        return
    }
    playEpisodeAt(
        controller, scope, screen, requestId, playingBook, playingEpisode, playlist, isPlaying, isBuffering,
        playbackError, history, store, favorites, playbackSpeed, summary, episodes, index, openPlayer, session
    )
}

/**
 * Each of these helpers writes the given state directly, and anything that reads the state
 * recomposes after the write.
 */
fun setIsPlaying(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

fun setIsBuffering(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

/**
 * Reads the value at the moment of the call, which is what lets a coroutine compare its captured
 * id with the newest one.
 */
fun currentRequestId(state: MutableState<Int>): Int = state.value

fun setShowRewardDialog(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

fun setRewardRequired(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}
