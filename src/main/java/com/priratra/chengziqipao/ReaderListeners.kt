package com.priratra.chengziqipao

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.AdapterView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import reader.PagerView

private fun chapterId(chapter: Any?): Int? = when (chapter) {
    is Episode -> chapter.id
    is ChapterLink -> chapter.url.hashCode()
    else -> null
}

private fun chapterTitle(chapter: Any?): String? = (chapter as? Episode)?.title ?: (chapter as? ChapterLink)?.title

/**
 * On every page shown: saves the reading position of book [bookId] (chapter by [chapterId]), keeps the current
 * chapter (from 1) and page in the states, highlights the chapter in the drawer list and names it in [titleState].
 */
class PageChangeListener(
    private val pager: PagerView,
    private val chapters: List<*>,
    private val bookId: Int,
    private val chapterState: MutableState<Int>,
    private val pageState: MutableState<Int>,
    private val adapterState: MutableState<TextListAdapter?>,
    private val titleState: MutableState<String?>,
) : PagerView.OnPageChangeListener {
    /** The web reader's form: the book by its URL (its id is the URL's hash); the title, author and cover are not needed here. */
    constructor(
        pager: PagerView, chapters: List<*>, bookUrl: String, @Suppress("UNUSED_PARAMETER") title: String,
        @Suppress("UNUSED_PARAMETER") author: String, @Suppress("UNUSED_PARAMETER") coverUrl: String, pageState: MutableState<Int>,
        chapterState: MutableState<Int>, adapterState: MutableState<TextListAdapter?>, titleState: MutableState<String?>,
    ) : this(pager, chapters, bookUrl.hashCode(), chapterState, pageState, adapterState, titleState)

    override fun onPageChange(chapIndex: Int, pageIndex: Int) {
        val chapter = chapters.getOrNull(chapIndex - 1)
        chapterState.value = chapIndex
        pageState.value = pageIndex
        titleState.value = chapterTitle(chapter)
        adapterState.value?.let { it.selectedIndex = chapIndex - 1; it.notifyDataSetChanged() }
        ReaderProgressStore.saveProgress(
            ReaderProgressState(bookId, chapterId(chapter), chapterTitle(chapter), 0, pageIndex, System.currentTimeMillis())
        )
    }
}

/** The drawer's chapter list: opens the tapped chapter at its first page and closes the drawer. */
class ChapterClickListener(
    private val drawer: DrawerLayout,
    private val chapters: List<*>,
    private val readerState: MutableState<PagerView?>,
    private val adapterState: MutableState<TextListAdapter?>,
) : AdapterView.OnItemClickListener {
    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        if (position !in chapters.indices) return
        adapterState.value?.let { it.selectedIndex = position; it.notifyDataSetChanged() }
        readerState.value?.showChapter(position + 1, 0)
        drawer.closeDrawer(GravityCompat.END)
    }
}

/** A- (kinds 0 and 2) and A+ (kinds 1 and 3): text size one step down or up within 12..36, shown, applied, saved. */
class FontSizeClickListener(
    private val display: TextView,
    private val context: Context,
    private val fontSize: MutableState<Float>,
    private val pager: MutableState<PagerView?>,
    private val theme: MutableState<Int>,
    private val pageEffect: MutableState<Int>,
    private val kind: Int,
) : View.OnClickListener {
    override fun onClick(v: View?) {
        val size = (fontSize.value + if (kind % 2 == 0) -1f else 1f).coerceIn(12f, 36f)
        fontSize.value = size
        display.text = size.toInt().toString()
        pager.value?.setTextSize(size)
        PlaybackState.saveReaderSettings(context, size, PlaybackState.themeIndexOf(theme), pageEffect.value)
    }
}

/** 行距 "+" (kinds 0 and 2) and "-" (kinds 1 and 3): line spacing a step up or down within 0.2..2, applied, saved. */
class LineSpacingClickListener(
    private val lineSpacing: MutableState<Float>,
    private val pager: MutableState<PagerView?>,
    private val kind: Int,
) : View.OnClickListener {
    override fun onClick(v: View?) {
        val spacing = ((lineSpacing.value + if (kind % 2 == 0) 0.2f else -0.2f) * 10).let(Math::round) / 10f
        lineSpacing.value = spacing.coerceIn(0.2f, 2f)
        pager.value?.setLineSpacing(lineSpacing.value)
        v?.let { PlaybackState.saveLineSpacing(it.context, lineSpacing.value) }
    }
}

/** A colour swatch: the reader's background becomes [color]; the pager and the menu's views are recoloured and it is saved. */
class ThemeClickListener(
    private val color: Int,
    private val context: Context,
    private val theme: MutableState<Int>,
    private val fontSize: MutableState<Float>,
    private val pageEffect: MutableState<Int>,
    private val pager: MutableState<PagerView?>,
    private val topBar: MutableState<LinearLayout?>,
    private val menuPanel: MutableState<View?>,
    private val fontSizePanel: MutableState<View?>,
    private val lineSpacingPanel: MutableState<View?>,
    private val brightnessPanel: MutableState<View?>,
    private val colorRow: MutableState<LinearLayout?>,
    private val pageModeRow: MutableState<LinearLayout?>,
    @Suppress("unused") private val kind: Int,
) : View.OnClickListener {
    override fun onClick(v: View?) {
        theme.value = color
        val density = context.resources.displayMetrics.density
        val text = PlaybackState.contrastTextColor(color)
        pager.value?.let { it.setBackgroundColor(color); it.setTextColor(text) }
        fun paint(view: View?, fill: Int, radius: Float) {
            view?.background = GradientDrawable().apply { setColor(fill); cornerRadius = radius * density }
        }
        paint(topBar.value, color, 0f)
        paint(menuPanel.value, color, 18f)
        listOf(fontSizePanel.value, lineSpacingPanel.value, brightnessPanel.value).forEach { paint(it, PlaybackState.tintOf(color), 8f) }
        topBar.value?.let { bar -> (0 until bar.childCount).forEach { (bar.getChildAt(it) as? TextView)?.setTextColor(text) } }
        PlaybackState.bindThemeRow(colorRow, context, color)
        PlaybackState.bindPageModeRow(context, pageModeRow, theme, pageEffect.value)
        PlaybackState.saveReaderSettings(context, fontSize.value, PlaybackState.themeIndexOf(theme), pageEffect.value)
    }
}

/** The web reader's 加入书架: the novel at [bookUrl] goes on the shelf or comes off it (BookshelfToggle); [onShelf] follows. */
class ShelfClickListener(
    private val bookUrl: String,
    private val title: String,
    private val author: String,
    private val coverUrl: String,
    @Suppress("unused") private val context: Context,
    private val onShelf: MutableState<Boolean>,
    @Suppress("unused") private val kind: Int,
) : () -> Unit {
    override fun invoke() {
        val store = LibraryStore()
        val favorites = mutableStateListOf<BookSummary>().apply { addAll(store.readBooks("library_favorites_v1")) }
        BookshelfToggle(favorites, store, EventTracker(), 1)(
            BookSummary(id = bookUrl.hashCode(), coverUrl = coverUrl.ifBlank { null }, author = author.ifBlank { null }, title = title, sourceUrl = bookUrl, source = "welfare")
        )
        onShelf.value = favorites.any { it.id == bookUrl.hashCode() }
        AppContextHolder.notifyLibraryChanged()
    }
}
