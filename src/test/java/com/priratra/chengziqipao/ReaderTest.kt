/*
 * Builds a bare ComponentActivity for each test, points AppContextHolder at it, sets reader
 * composables as its content and drives the classic Views they create. Helpers walk the decor view
 * tree to find PagerView, ListView, TextView and tagged views. They send synthetic down/up touch
 * pairs at a percentage of a view's width, and poll conditions while advancing the paused main
 * Looper. The tests cover opening at a saved chapter, page turns, the bars, the table of contents,
 * settings kept across reopening, web-novel chapter scraping and the shelf. They also cover the
 * JavaScript bridge's scripts and preferences, and home-section and chapter-content loading.
 */
package com.priratra.chengziqipao

import android.app.Application
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ListView
import android.widget.SeekBar
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import reader.PagerView
import java.time.Duration

/** The native reader against the stand-in server: ReaderScreen's tree, the pager, its menu and the novel sites. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ReaderTest {
    private lateinit var activity: ComponentActivity
    /**
     * Collects each book/episode pair that the reader's listen callback receives, as wired in
     * open.
     */
    private val listened = ArrayList<Pair<BookSummary, Episode?>>()

    @Before
    fun setUp() {
        activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        // Both are set so that code reading AppContextHolder reaches this test's application and
        // activity.
        AppContextHolder.context = activity.application
        AppContextHolder.activity = activity
    }

    /**
     * Polls with a 15-second wall-clock limit. Each round sleeps 20 ms so background loading can
     * progress, then advances the main looper by 50 ms of virtual time so posted UI work runs.
     */
    private fun waitFor(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!condition()) {
            // On timeout the failure message lists each PagerView's size, chapter index, page
            // count, attachment and chapter source, plus every TextView's text.
            check(System.currentTimeMillis() < end) { "timed out: $what " + find<PagerView>().map { "${it.width}x${it.height} ${it.curChapIndex} ${it.getPageCount()} ${it.isAttachedToWindow} ${it.chapterSource}" } + find<TextView>().map { it.text } }
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        }
    }

    private fun open(bookId: Int): PagerView {
        // The listen callback appends to listened; the other callbacks do nothing.
        activity.setContent { ReaderScreen(BookRepository(), bookId, 0, {}, { b, e -> listened += b to e }, false, {}) }
        // A non-empty page text means a chapter has loaded and been paged.
        waitFor("the first page") { find<PagerView>().firstOrNull()?.getPageText()?.isNotEmpty() == true }
        return find<PagerView>().first()
    }

    /**
     * Pre-order list: the root first, then each child subtree in child order; leaf views are
     * included.
     */
    private fun all(root: View): List<View> =
        listOf(root) + ((root as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { all(g.getChildAt(it)) } } ?: emptyList())

    private inline fun <reified T : View> find(): List<T> = all(activity.window.decorView).filterIsInstance<T>()

    /**
     * Exact text match; first throws NoSuchElementException when no TextView carries that label.
     */
    private fun text(label: String) = find<TextView>().first { it.text == label }

    /**
     * The tap lands at xPercent of the width on the vertical middle, so a width of 1000 with 90
     * gives x = 900. UP follows DOWN by 50 ms, and the 400 ms idle lets click handling and page
     * changes run.
     */
    private fun tap(view: View, xPercent: Int) {
        val x = view.width * xPercent / 100f
        val y = view.height / 2f
        val t = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
    }

    @Test
    fun opensAtSavedChapterTurnsPagesTogglesBarsJumpsAndSaves() {
        // Saved progress for book 730 at episode 73002 must make the reader open at chapter index
        // 2.
        ReaderProgressStore.saveProgress(ReaderProgressState(730, 73002, "第二章 出城", 0, 0, 1L))
        val pager = open(730)
        assertEquals(2, pager.curChapIndex)
        assertTrue(pager.getPageText(), pager.getPageText().startsWith("第二章 出城"))
        val list = find<ListView>().first()
        // In these assertions the list's selectedIndex is one less than curChapIndex: chapter 2
        // here selects row 1, and chapter 1 later selects row 0.
        assertEquals(1, (list.adapter as TextListAdapter).selectedIndex)

        // A tap near the right edge turns forward; reaching chapter 3 must also save episode 73003
        // as progress.
        tap(pager, 90)
        waitFor("chapter 3") { pager.curChapIndex == 3 && pager.getPageText().contains("春天") }
        assertEquals(73003, ReaderProgressStore.loadProgress(730)?.episodeId)
        // The test expects no next page once chapter 3 is reached.
        assertTrue(!pager.canScrollNext())
        tap(pager, 10)
        waitFor("chapter 2 again") { pager.curChapIndex == 2 && pager.getPageText().contains("出城") }

        // The top bar is taken as the parent of the "返回" label; it starts hidden.
        val topBar = text("返回").parent as View
        assertEquals(View.GONE, topBar.visibility)
        tap(pager, 50)
        assertEquals(View.VISIBLE, topBar.visibility)
        // The tap at 90 percent must hide the bars as well as turn the page.
        tap(pager, 90) // a side tap with the bars shown hides them and turns
        assertEquals(View.GONE, topBar.visibility)

        text("目录").performClick()
        // Clicking row 0 of the table of contents must jump to chapter 1.
        list.performItemClick(list.getChildAt(0), 0, 0)
        waitFor("chapter 1") { pager.curChapIndex == 1 && pager.getPageText().contains("雪夜") }
        assertEquals(0, (list.adapter as TextListAdapter).selectedIndex)

        text("听书").performClick()
        // Listening passes the book and the current chapter's episode, 73001 after the jump.
        assertEquals(730 to 73001, listened.single().let { it.first.id to it.second?.id })
    }

    @Test
    fun settingsAreAppliedAndKeptOnReopening() {
        val pager = open(1430)
        // The text size is kept so that the reopened reader can be checked for exactly one more
        // unit.
        val size = pager.textSize
        text("A+").performClick()
        // The second child of the row holding the "行距" label is clicked; after reopening, the line
        // spacing must read 0.8.
        text("行距").let { (it.parent as ViewGroup).getChildAt(1).performClick() }
        // The background swatch is found by its tag, and that same int is later read back as the
        // pager's background color.
        find<View>().first { it.tag == -10072246 }.performClick()
        text("覆盖").performClick()
        val seekBar = find<SeekBar>().first()
        // Calls the listener directly with progress 3 and fromUser true; the next line expects a
        // window brightness of 10/255.
        shadowOf(seekBar).onSeekBarChangeListener.onProgressChanged(seekBar, 3, true)
        assertEquals(10 / 255f, activity.window.attributes.screenBrightness, 0.001f)

        // Clearing the content disposes the reader, so the second open builds fresh views from
        // what was stored.
        activity.setContent { }
        shadowOf(Looper.getMainLooper()).idle()
        val again = open(1430)
        assertEquals(size + 1, again.textSize, 0.01f)
        assertEquals(0.8f, again.lineSpacing, 0.01f)
        assertEquals(3, again.pageEffect.mode)
        assertEquals(-10072246, (again.background as android.graphics.drawable.ColorDrawable).color)
        // The tagged swatch's second child must be shown after reopening, since that background is
        // the one stored.
        assertEquals(View.VISIBLE, (find<View>().first { it.tag == -10072246 } as ViewGroup).getChildAt(1).visibility)
    }

    @Test
    fun webNovelOpensByUrlWithItsTocScrapedAndKept() {
        val url = "https://www.tushumi.cc/info-730.html"
        // Web novels are keyed by hash codes: the book id is the URL's hashCode and the episode id
        // is the chapter URL's hashCode.
        ReaderProgressStore.saveProgress(ReaderProgressState(url.hashCode(), "https://www.tushumi.cc/shu/730/2.html".hashCode(), null, 0, 0, 1L))
        activity.setContent { WebNovelReaderScreen(url, "铁骨长歌", "北川") {} }
        waitFor("web chapter 2") { find<PagerView>().firstOrNull()?.getPageText()?.contains("城门") == true }
        // The scraped table of contents must be kept in ChapterStore under the book URL.
        assertEquals(listOf("第一章 雪夜", "第二章 出城", "第三章 归来"), storage.ChapterStore.loadChapters(activity, url).map { it.title })
        text("加入书架").performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The shelf entry uses the URL's hashCode as its id and keeps the URL as sourceUrl.
        assertTrue(LibraryStore().readBooks("library_favorites_v1").any { it.id == url.hashCode() && it.sourceUrl == url })
        // Once shelved the button reads "已在书架", and tapping it again must empty the favorites
        // list.
        text("已在书架").performClick() // off the shelf again
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(LibraryStore().readBooks("library_favorites_v1").isEmpty())
        text("听").performClick()
        // Listening must start from the chapter being read, not from chapter 1.
        waitFor("listening from chapter 2") { TtsPlaylist.current().title == "第二章 出城" }
        // A book page on another site must parse to the same three chapter titles.
        val viaBookPage = ChapterParser.getChapterList("https://m.i275.com/book/730.html")
        assertEquals(listOf("第一章 雪夜", "第二章 出城", "第三章 归来"), viaBookPage.map { it.title })
        // chapter 1 is paged in two: both halves, indented, in order
        assertEquals("　　雪下了一整夜，\n\n　　城墙上的火把一盏盏熄灭。\n\n", ChapterParser.fetchChapterContent(viaBookPage[0].url))
        // A chapter that cannot be fetched yields text starting with "加载失败" instead of throwing.
        assertTrue(ChapterParser.fetchChapterContent("https://www.tushumi.cc/shu/730/9.html").startsWith("加载失败"))
    }

    @Test
    fun jsBridgeCallsReachThePage() {
        val web = WebView(activity)
        activity.setContentView(web)
        // The bridge is tied to this WebView, so its scripts are evaluated there.
        val bridge = ReaderJsBridge(web, activity)
        bridge.openSettings()
        bridge.toggleNightMode()
        bridge.openListen()
        bridge.closeSettings()
        bridge.setPageEffect("curl")
        // Idling runs the work the bridge posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle()
        // The shadow keeps only the last evaluated script; it must mention "settings-panel" and
        // "none".
        val scripts = shadowOf(web).lastEvaluatedJavascript
        assertTrue(scripts, scripts.contains("settings-panel") && scripts.contains("none"))
        // "curl" is stored as "CURL", and "page" as "COVER". No looper idle happens between
        // setPageEffect("page") and the read, so that preference must be written without waiting
        // on the main looper.
        assertEquals("CURL", activity.getSharedPreferences("app_reader_effect", 0).getString("cached_page_effect", null))
        bridge.setPageEffect("page")
        assertEquals("COVER", activity.getSharedPreferences("app_reader_effect", 0).getString("cached_page_effect", null))
    }

    @Test
    fun homeSectionBooksAndChapterTextsLoad() = runBlocking {
        val repo = BookRepository()
        // Picks the first section that has an API URL and is not paged, after a refreshed home
        // config.
        val section = repo.getHomeConfig(refresh = true).tabs.flatMap { it.sections }.first { it.apiUrl.isNotBlank() && !it.paged }
        // The loader returns the section id paired with its books; the books are compared as sets,
        // so order and duplicates are ignored.
        val (key, books) = SectionLoadCoroutine(section, repo, null, 0).run()
        assertEquals(section.id, key)
        assertEquals(repo.fetchBooksFromUrl(section.apiUrl, false).items.toSet(), books.toSet())
        val detail = repo.getBookDetail(730)
        // Book 730's first chapter content arrives as plain text, without the indentation and
        // blank lines that the web parser adds.
        assertEquals("雪下了一整夜，城墙上的火把一盏盏熄灭。", ChapterContentLoader.loadChapters(detail.toSummary(), detail)[0].content)
        // nothing to load it from: the placeholder
        val none = ChapterContentLoader.loadChapters(BookSummary(title = "无"), BookDetail(chapters = listOf(Episode(title = "第一章"))))
        assertTrue(none[0].content!!.contains("正文正在准备中"))
    }
}
