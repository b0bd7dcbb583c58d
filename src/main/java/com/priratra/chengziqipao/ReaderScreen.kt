package com.priratra.chengziqipao

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import androidx.drawerlayout.widget.DrawerLayout
import kotlinx.coroutines.CoroutineScope
import reader.PagerView
import kotlin.coroutines.Continuation

/** The native reader's state: its settings (as saved), the views the tree publishes, the book and where it is read. */
class ReaderScreenState(settings: ReaderSettings) {
    val pageEffect = mutableStateOf(settings.pageEffect)
    val theme = mutableStateOf(settings.themeColor)
    val fontSize = mutableStateOf(settings.fontSize)
    val lineSpacing = mutableStateOf(settings.lineSpacing)
    val brightness = mutableStateOf(127)
    val book = mutableStateOf<BookDetail?>(null)
    val chapter = mutableStateOf(1)
    val page = mutableStateOf(0)
    val chapterTitle = mutableStateOf<String?>(null)
    val bookTitle = mutableStateOf<String?>(null)
    val loadError = mutableStateOf<String?>(null)
    val loading = mutableStateOf(true)
    val pageLoaded = mutableStateOf(false)
    val pager = mutableStateOf<PagerView?>(null)
    val adapter = mutableStateOf<TextListAdapter?>(null)
    val drawer = mutableStateOf<DrawerLayout?>(null)
    val loadingView = mutableStateOf<TextView?>(null)
    val bookmarkButton = mutableStateOf<TextView?>(null)
    val topBar = mutableStateOf<LinearLayout?>(null)
    val menuPanel = mutableStateOf<View?>(null)
    val brightnessPanel = mutableStateOf<View?>(null)
    val fontSizePanel = mutableStateOf<View?>(null)
    val lineSpacingPanel = mutableStateOf<View?>(null)
    val colorRow = mutableStateOf<LinearLayout?>(null)
    val pageModeRow = mutableStateOf<LinearLayout?>(null)
    val chapters = mutableStateListOf<Episode>()
    val links = mutableStateListOf<ChapterLink>()
    val texts = mutableStateMapOf<Int, String>()
    val contents = HashMap<String, String>()
    val onShelf = mutableStateOf(false)

    /** The reader's view tree for book [bookId] with its [chapterList] (episodes or web chapter links). */
    fun viewFactory(
        context: Context, bookId: Int, chapterList: List<*>, inShelf: Boolean, onBack: () -> Unit, onListen: (BookSummary, Episode?) -> Unit,
        onToggleShelf: (BookSummary) -> Unit,
    ) = ReaderDrawerViewFactory(
        null, inShelf, drawer, theme, pageEffect, fontSize, lineSpacing, chapterList, bookId, chapter, page, adapter,
        chapterTitle, topBar, menuPanel, pager, loadingView, onBack, onListen, book,
        { detail: Any? -> (detail as? BookDetail)?.let { onToggleShelf(it.toSummary()) } }, bookmarkButton,
        brightnessPanel, brightness, fontSizePanel, lineSpacingPanel, colorRow, context, pageModeRow,
    )

    /** The web reader's view tree for the novel at [bookUrl]: "听" listens from the current chapter and page, "加入书架" keeps it. */
    fun webViewFactory(context: Context, bookUrl: String, title: String, author: String, scope: CoroutineScope, onBack: () -> Unit) =
        ReaderViewFactory(
            null, drawer, theme, pageEffect, fontSize, lineSpacing, links, bookUrl, title, author, ApiConfig.getBookCover(bookUrl), page,
            chapter, adapter, chapterTitle, topBar, menuPanel, pager, loadingView, onBack, onShelf, bookmarkButton, context, scope, contents,
            brightnessPanel, brightness, fontSizePanel, lineSpacingPanel, colorRow, pageModeRow,
        )

    internal fun loader(repository: BookRepository, bookId: Int, initialEpisodeId: Int?) = ReaderBookLoader(
        chapters, texts, bookId, initialEpisodeId, repository, book, loadError, loading, pager, adapter, drawer,
        bookTitle, pageEffect, theme, fontSize, lineSpacing, pageLoaded,
    )

    internal fun webLoader(context: Context, bookUrl: String, message: MutableState<String>, title: String, author: String) =
        BookLoadCoroutine(
            links, contents, context, bookUrl, message, loading, pager, adapter, drawer, page, chapter, mutableStateOf(0),
            mutableStateOf(title), mutableStateOf(""), mutableStateOf(""), mutableStateOf(bookUrl), title, author, "",
        )
}

/**
 * The native reader of catalogue book [bookId]: opens at the saved chapter, else at episode [chapterIndex] when it is
 * one of the book's episode ids, else at the first. "听书" hands the book and the current chapter to [onListen].
 */
@Composable
fun ReaderScreen(
    repository: BookRepository, bookId: Int, chapterIndex: Int, onBack: () -> Unit, onListen: (BookSummary, Episode?) -> Unit,
    inShelf: Boolean, onToggleShelf: (BookSummary) -> Unit,
) {
    val context = LocalContext.current
    val state = remember(bookId) { ReaderScreenState(PlaybackState.loadReaderSettings(context)) }
    Box(Modifier.fillMaxSize()) {
        AndroidView(
            factory = { state.viewFactory(it, bookId, state.chapters, inShelf, onBack, onListen, onToggleShelf).invoke(it) as View },
            modifier = Modifier.fillMaxSize(),
            update = {
                state.bookmarkButton.value?.text = if (inShelf) "已收藏" else "加书架"
                state.loadingView.value?.apply {
                    text = state.loadError.value ?: "加载中..."
                    visibility = if (state.loading.value || state.loadError.value != null) View.VISIBLE else View.GONE
                }
            },
        )
    }
    LaunchedEffect(bookId) {
        state.loader(repository, bookId, chapterIndex.takeIf { it > 0 }).load()
    }
}

/**
 * A web novel read natively from its page [bookUrl]: the table of contents scraped (and kept) from the site, the
 * first chapters fetched ahead, opened at the saved chapter and page.
 */
@Composable
fun WebNovelReaderScreen(bookUrl: String, title: String, author: String, onBack: () -> Unit) {
    val context = LocalContext.current
    val state = remember(bookUrl) {
        ReaderScreenState(PlaybackState.loadReaderSettings(context)).apply {
            onShelf.value = LibraryStore().readBooks("library_favorites_v1").any { it.id == bookUrl.hashCode() }
        }
    }
    val scope = rememberCoroutineScope()
    val message = remember(bookUrl) { mutableStateOf("") }
    Box(Modifier.fillMaxSize()) {
        AndroidView(
            factory = { state.webViewFactory(it, bookUrl, title, author, scope, onBack).invoke(it) as View },
            modifier = Modifier.fillMaxSize(),
            update = {
                state.bookmarkButton.value?.text = if (state.onShelf.value) "已在书架" else "加入书架"
                state.loadingView.value?.apply {
                    text = message.value.ifBlank { "加载中..." }
                    visibility = if (state.loading.value || message.value.isNotBlank()) View.VISIBLE else View.GONE
                }
            },
        )
    }
    LaunchedEffect(bookUrl) { state.webLoader(context, bookUrl, message, title, author).invokeSuspend() }
}

/**
 * The reader page's entry effect: book [page].bookId, found in [history] or on [shelf], goes to the top of the
 * history stamped as read now, its shelf entry gets the same stamp, and both lists are saved.
 */
@Suppress("FunctionName", "UNUSED_PARAMETER")
fun ReaderPageEffect(
    history: SnapshotStateList<BookSummary>, shelf: SnapshotStateList<BookSummary>, store: LibraryStore, page: ReaderPage,
    completion: Continuation<Unit>?,
): suspend CoroutineScope.() -> Unit = {
    val now = System.currentTimeMillis()
    (history.firstOrNull { it.id == page.bookId } ?: shelf.firstOrNull { it.id == page.bookId })?.let { book ->
        addToHistory(history, book.copy(lastListenedAtMillis = now))
        store.saveHistory(history)
        val index = shelf.indexOfFirst { it.id == page.bookId }
        if (index >= 0) {
            shelf[index] = shelf[index].copy(lastListenedAtMillis = now)
            store.saveFavorites(shelf)
        }
    }
}
