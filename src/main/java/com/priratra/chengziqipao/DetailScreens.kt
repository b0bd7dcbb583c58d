/*
 * Book pages and the player page for audio and text books. AudioBookScreen and TextBookScreen both
 * hand off to BookPageScreen, which loads a BookDetail through loadBookDetail and lists its
 * chapters. The two differ in the summary's type ("audio" or "reading"), the chapter tap and the
 * extra header buttons. The play extension and PlayBookCoroutine start playback on
 * AudioPlayerController; when an episode has no media, they resolve a URL through the repository
 * or read its text aloud. PlayerScreen draws the position and duration states that a background
 * task started in its LaunchedEffect is given.
 */
package com.priratra.chengziqipao

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.SwitchDispatchCallback
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Headphones
import androidx.compose.material3.Icon
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/**
 * Text colours used by every page here; BookPageScreen also passes them to DetailListContent.
 */
private val Primary = Color(0xFF222222)
private val Secondary = Color(0xFF6F6F6F)

/** The book page: loads [bookId]'s detail (loadBookDetail) and lists its episodes; a tap plays one. */
@Suppress("UNUSED_PARAMETER")
@Composable
fun AudioBookScreen(
    repository: BookRepository, bookId: Int, inShelf: Boolean, onBack: () -> Unit, onToggleShelf: (BookSummary) -> Unit,
    onOpenChapter: (BookSummary, Episode) -> Unit, onPlayEpisode: (BookSummary, Episode) -> Unit,
) = BookPageScreen(repository, bookId, "audio", inShelf, onBack, onToggleShelf, onPlayEpisode)

/** A novel's book page: 开始阅读 (behind its reward), 听书, and its chapters, each opening in the reader. */
@Composable
fun TextBookScreen(
    repository: BookRepository, bookId: Int, inShelf: Boolean, onBack: () -> Unit, onToggleShelf: (BookSummary) -> Unit,
    onUnlock: (BookSummary, Episode?) -> Unit, onPlayEpisode: (BookSummary, Episode?) -> Unit,
    onOpenChapter: (BookSummary, Episode) -> Unit,
) = BookPageScreen(repository, bookId, "reading", inShelf, onBack, onToggleShelf, onOpenChapter) { book ->
    TextButton(onClick = { onUnlock(book, null) }) { Text("开始阅读", color = Primary) }
    // Both buttons pass null for the episode, so which chapter that means is left to the
    // callbacks.
    TextButton(onClick = { onPlayEpisode(book, null) }) { Text("听书", color = Primary) }
}

/**
 * Shared body of both book pages. actions adds screen-specific buttons after the shelf button, and
 * onPlayEpisode handles a tapped chapter.
 */
@Composable
private fun BookPageScreen(
    repository: BookRepository, bookId: Int, type: String, inShelf: Boolean, onBack: () -> Unit,
    onToggleShelf: (BookSummary) -> Unit, onPlayEpisode: (BookSummary, Episode) -> Unit,
    actions: @Composable (BookSummary) -> Unit = {},
) {
    // All four states are keyed on bookId, so opening another book resets them to no detail, no
    // error, loading, and attempt 0.
    val detail = remember(bookId) { mutableStateOf<BookDetail?>(null) }
    val error = remember(bookId) { mutableStateOf<String?>(null) }
    val loading = remember(bookId) { mutableStateOf(true) }
    // The retry button bumps attempt. It is a key of the effect below, so each bump runs the load
    // again.
    val attempt = remember(bookId) { mutableStateOf(0) }
    // loading is set before each load so that a retry shows 加载中… again instead of the old error.
    // The states themselves are passed to loadBookDetail to fill.
    LaunchedEffect(bookId, attempt.value) { loading.value = true; loadBookDetail(bookId, error, detail, loading, repository) }
    Column(Modifier.fillMaxSize()) {
        val book = detail.value
        // type overrides the detail's own summary type, so the shelf and tap callbacks see "audio"
        // or "reading" according to which screen this is.
        val summary = book?.toSummary()?.copy(type = type)
        Row {
            TextButton(onClick = onBack) { Text("返回", color = Primary) }
            // The shelf and extra buttons appear only once a detail has loaded.
            if (summary != null) {
                // The label follows the caller's inShelf; the tap only reports the summary.
                TextButton(onClick = { onToggleShelf(summary) }) { Text(if (inShelf) "已收藏" else "加书架", color = Primary) }
                actions(summary)
            }
        }
        when {
            // A loaded detail wins over loading and error. summary is non-null whenever book is,
            // which the !! below relies on.
            book != null -> LazyColumn(Modifier.fillMaxSize().padding(horizontal = 16.dp)) {
                // The chapter callback ignores the index and hands the page's typed summary and
                // the episode to onPlayEpisode.
                DetailListContent(book, Primary, Secondary, Color(0xFFF6F6F6), Color(0xFFE9B91F)) { episode, _ ->
                    onPlayEpisode(summary!!, episode)
                }
            }
            loading.value -> Text("加载中…", Modifier.padding(16.dp), color = Secondary)
            else -> Column(Modifier.padding(16.dp)) {
                // Reached with no detail once loading is false. A null error shows as empty text
                // above the retry button.
                Text(error.value.orEmpty(), color = Secondary)
                TextButton(onClick = { attempt.value++ }) { Text("重试", color = Primary) }
            }
        }
    }
}

/**
 * Plays [episode] from [startMs]: its own media URL, else the one the server resolves for its id,
 * with the headers the server names. A failed resolve sets [error] and plays nothing. The player is
 * touched on the main thread (its application thread), whichever thread the resolve resumed on.
 */
suspend fun AudioPlayerController.play(episode: Episode, startMs: Long, repository: BookRepository, error: MutableState<String?>) {
    // An episode with its own URL, or with no positive id to resolve, plays directly through the
    // controller's two-argument play.
    if (!episode.contentUrl.isNullOrBlank() || episode.id <= 0) return play(episode, startMs)
    // A thrown exception and a null result both end here, setting the error text.
    val media = runCatching { repository.resolveEpisode(episode.id, false) }.getOrNull()
        ?: return run { error.value = "音频播放失败，请尝试重新播放" }
    // play runs before seekTo, so the seek applies to the newly set media. A start of 0 skips the
    // seek.
    withContext(Dispatchers.Main) {
        play(media.mediaUrl, media.headers)
        if (startMs > 0L) seekTo(startMs)
    }
}

@Composable
fun BookDetailHeader(book: BookDetail, primaryColor: Color, secondaryColor: Color, onEpisodeClick: (Episode, Int) -> Unit) {
    // This summary is used only for the cover, so its type does not reach any callback.
    val summary = BookSummary(id = book.id, title = book.title, coverUrl = book.coverUrl, type = "audio")
    Row(Modifier.fillMaxWidth().padding(vertical = 12.dp), verticalAlignment = Alignment.CenterVertically) {
        BookCover(summary, Modifier.size(96.dp, 128.dp))
        Spacer(Modifier.width(14.dp))
        Column(Modifier.weight(1f)) {
            Text(book.title, color = primaryColor, fontSize = 20.sp, fontWeight = FontWeight.Bold)
            // A null author or category is dropped, so a single value shows with no separator, and
            // neither gives empty text.
            Text(listOfNotNull(book.author, book.categoryName).joinToString(" · "), color = secondaryColor, fontSize = 13.sp)
            // Listening starts from the first episode.
            book.chapters.firstOrNull()?.let { first -> PrimaryAction("开始收听", { onEpisodeClick(first, 0) }, Modifier.padding(top = 10.dp)) }
        }
    }
}

@Composable
fun BookDetailSummary(book: BookDetail, primaryColor: Color, secondaryColor: Color) {
    Text("简介", color = primaryColor, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
    // A null description shows as empty text under the 简介 heading.
    Text(book.description.orEmpty(), Modifier.padding(vertical = 6.dp), color = secondaryColor, fontSize = 14.sp)
}

@Composable
fun BookDetailChapterTitle(book: BookDetail, primaryColor: Color) {
    // Counts book.chapters; for example, 12 chapters read 目录（共12集）.
    Text("目录（共${book.chapters.size}集）", Modifier.padding(vertical = 8.dp), color = primaryColor, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
}

/** One episode row: "第N集", its title and a headphones icon. */
@Composable
fun EpisodeItem(episode: Episode, index: Int, primaryColor: Color, secondaryColor: Color, episodeColor: Color, episodeAccentColor: Color, onEpisodeClick: (Episode, Int) -> Unit) {
    // The padding before clickable is outer spacing, while the padding after it lies inside the
    // tappable, coloured area. index is zero-based and goes back unchanged to onEpisodeClick.
    Row(
        Modifier.fillMaxWidth().padding(bottom = 10.dp).clip(RoundedCornerShape(10.dp)).background(episodeColor)
            .clickable { onEpisodeClick(episode, index) }.padding(horizontal = 16.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(Modifier.weight(1f)) {
            Text("第${index + 1}集", color = secondaryColor, fontSize = 12.sp)
            // An empty title falls back to the same label as above; for example, index 0 shows 第1集
            // twice.
            Text(episode.title.ifEmpty { "第${index + 1}集" }, color = primaryColor, fontSize = 15.sp, overflow = TextOverflow.Ellipsis, maxLines = 1)
        }
        Icon(Icons.Rounded.Headphones, "播放", Modifier.size(20.dp), episodeAccentColor)
    }
}

/**
 * The player page: the playing episode, a seek slider with position and duration, ±15 s, play/pause,
 * speeds, the reader button and the playlist. Position and duration are read from the controller once a second.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun PlayerScreen(
    book: BookSummary, episode: Episode?, episodes: List<Episode>, playing: Boolean, status: String?, inShelf: Boolean,
    speed: Float, controller: AudioPlayerController, onBack: () -> Any?, onOpenDetail: () -> Unit, onSkip: (Int) -> Unit,
    onSpeedChange: (Float) -> Unit, onSelectEpisode: (Episode) -> Unit, onToggleShelf: () -> Unit,
    onSeeked: (Long, Long) -> Unit, onOpenReader: () -> Any? = {},
) {
    // Not keyed, so they keep their values across a controller change until the task writes new
    // ones.
    val position = remember { mutableLongStateOf(0L) }
    val duration = remember { mutableLongStateOf(0L) }
    // Keyed on controller, so a new controller restarts the effect with its own task.
    LaunchedEffect(controller) {
        app.ads.BackgroundTaskLambda(controller, { _: Long, _: Long -> }, position, duration, 5).execute(null)
    }
    Column(Modifier.fillMaxSize().padding(16.dp)) {
        Row {
            TextButton(onClick = { onBack() }) { Text("返回", color = Primary) }
            TextButton(onClick = onToggleShelf) { Text(if (inShelf) "已收藏" else "加书架", color = Primary) }
        }
        Text(book.title, Modifier.clickable(onClick = onOpenDetail), color = Primary, fontSize = 20.sp, fontWeight = FontWeight.Bold)
        Text(episode?.title.orEmpty(), color = Secondary, fontSize = 15.sp)
        status?.let { Text(it, color = Color(0xFFD84315), fontSize = 13.sp) }
        // A duration of 0 gives 0 instead of dividing by zero. For example, 30000 of 120000 ms
        // gives 0.25, and coerceIn below caps a position past the duration at 1.
        val fraction = if (duration.longValue > 0) position.longValue.toFloat() / duration.longValue else 0f
        // The seek slider (SwitchDispatchCallback kind 14).
        val seek = remember(controller) { SwitchDispatchCallback(14, controller, duration, position) }
        Slider(fraction.coerceIn(0f, 1f), {
            seek(it)
            // onSeeked receives the position and duration as read after seek(it) returns.
            onSeeked(position.longValue, duration.longValue)
        })
        Text("${position.longValue.formatTime()} / ${duration.longValue.formatTime()}", color = Secondary, fontSize = 12.sp)
        // The controls wrap onto a second line on a narrow screen.
        FlowRow {
            // onSkip gets -1 or 1, and moving between episodes is up to the caller.
            TextButton(onClick = { onSkip(-1) }) { Text("上一集") }
            // The two seek buttons differ only in the last argument: 0 under 后退15秒 and 1 under
            // 前进15秒.
            TextButton(onClick = { SeekOffsetAction(controller, position, 0).invoke() }) { Text("后退15秒") }
            // The toggle checks the player's own isPlaying, while the label follows the playing
            // flag. With no player, the tap does nothing.
            TextButton(onClick = { controller.player?.let { if (it.isPlaying) it.pause() else it.play() } }) { Text(if (playing) "暂停" else "播放") }
            TextButton(onClick = { SeekOffsetAction(controller, position, 1).invoke() }) { Text("前进15秒") }
            TextButton(onClick = { onSkip(1) }) { Text("下一集") }
            TextButton(onClick = { onOpenReader() }) { Text("阅读原文") }
        }
        Row {
            // speed is compared exactly with each listed value, so only a speed equal to one of
            // them highlights a button.
            listOf(0.75f, 1f, 1.25f, 1.5f, 2f).forEach { s ->
                TextButton(onClick = { onSpeedChange(s) }) { Text("${s}x", color = if (s == speed) Color(0xFFE9B91F) else Primary) }
            }
        }
        Spacer(Modifier.height(8.dp))
        // The playlist (SwitchDispatchCallback kind 15), the playing episode marked.
        LazyColumn(Modifier.fillMaxSize()) { SwitchDispatchCallback(15, episodes, episode, onSelectEpisode)(this) }
    }
}

/**
 * Plays [book]'s [chapters] from [index] (launched by [BookPlayHandler]): the playing book, episode
 * and list are set, then the chapter's media plays on [controller], or, without media, its text is
 * read aloud.
 */
class PlayBookCoroutine(
    private val book: BookSummary, private val chapters: List<Episode>, private val index: Int,
    @Suppress("UNUSED_PARAMETER") auth: String?, @Suppress("UNUSED_PARAMETER") current: BookSummary?,
    private val controller: AudioPlayerController, private val playingBook: MutableState<BookSummary?>,
    private val playingEpisode: MutableState<Episode?>, private val playlist: MutableState<List<Episode>>,
    private val isPlaying: MutableState<Boolean>, private val error: MutableState<String?>,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?,
) : suspend (CoroutineScope) -> Unit {
    /**
     * Does nothing when index is out of range. Otherwise the shared states are set before
     * playback, so the UI shows the new book and episode, with no stale error, while the chapter
     * loads.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        val episode = chapters.getOrNull(index) ?: return
        playingBook.value = book
        playingEpisode.value = episode
        playlist.value = chapters
        error.value = null
        // With media, plays from 0 through the two-argument member play, not the
        // repository-resolving extension.
        if (!episode.contentUrl.isNullOrBlank()) return controller.play(episode, 0L)
        // Without media, the player is stopped and marked not playing before the text from
        // ApiConfig is spoken from offset 0, so audio and reading aloud do not overlap.
        controller.stop()
        isPlaying.value = false
        speakChapters(book, chapters, index, ApiConfig.fetchEpisodeContent(book, episode), 0)
    }
}
