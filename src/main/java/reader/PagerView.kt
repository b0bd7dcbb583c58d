package reader

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.view.MotionEvent
import android.view.View
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import textlayout.TextChar
import textlayout.TextLine
import textpage.PageConfig
import textpage.TextPage
import kotlin.math.abs

/** The book a [PagerView] reads: chapters numbered from 1, each with a title and a text loaded on demand. */
interface ChapterSource {
    fun getChapterCount(): Int
    fun getChapterTitle(index: Int): String
    /** Runs off the main thread. */
    suspend fun loadChapterText(index: Int): String
}

enum class ReaderCommand { CHAP_LOAD_PAGE }

/** The commands queued for the reader (chapter, index) pairs; see [PagerView.adapter]. */
class CommandQueue {
    @JvmField val commands: MutableList<Pair<ReaderCommand, Any?>> = ArrayList()
}

/** A page-turn mode: 4 平移, 3 覆盖, 2 仿真, 5 滚动, 7 曲面. It turns the pages of the view it is set on. */
class PageEffect(@JvmField val mode: Int) {
    internal var view: PagerView? = null
    fun startNextEffect() { view?.turn(1) }
    fun startPrevEffect() { view?.turn(-1) }
}

/**
 * The reader's page view: lays the current chapter's text out in pages ([TextPage]) and turns them with the
 * chosen [PageEffect]. A tap reports its position in percent to the click-region listener; a swipe turns.
 */
class PagerView(context: Context) : View(context) {
    private object EMPTY : ChapterSource {
        override fun getChapterCount() = 0
        override fun getChapterTitle(index: Int) = ""
        override suspend fun loadChapterText(index: Int) = ""
    }

    fun interface OnPageChangeListener {
        /** [chapIndex] from 1, [pageIndex] from 0. */
        fun onPageChange(chapIndex: Int, pageIndex: Int)
    }

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    /** The page box and the title and body paints (see [drawPage]). */
    val config = PageConfig(0f, 0f, 0f, 0f, 0f, 0f)
    private val texts = HashMap<Int, String>()
    private var pages: List<TextPage> = emptyList()
    private var pendingPage = 0
    private var onPageChange: OnPageChangeListener? = null
    private var onClickRegion: ((Int, Int) -> Boolean)? = null
    private var downX = 0f
    private var downY = 0f
    private var fromPage: TextPage? = null
    private var turnDirection = 0
    private var progress = 1f

    @JvmField val commandQueue = CommandQueue()
    /** The open book; no chapters until [openBook]. */
    var chapterSource: ChapterSource = EMPTY
        private set
    var curChapIndex = 1
        private set
    var curPageIndex = 0
        private set
    var pageEffect = PageEffect(4)
        private set

    /** The chapter list changed: lay the current chapter out again. */
    @JvmField val adapter = Adapter()

    inner class Adapter {
        fun notifyDataSetChanged() = relayout()
    }

    init {
        config.contentPaint.textSize = 18f * resources.displayMetrics.scaledDensity
        config.titlePaint.textSize = config.contentPaint.textSize * 1.3f
        setPageEffect(pageEffect)
    }

    fun setOnPageChangeListener(listener: OnPageChangeListener?) { onPageChange = listener }

    fun setOnClickRegionListener(listener: ((Int, Int) -> Boolean)?) { onClickRegion = listener }

    fun setPageEffect(effect: PageEffect) {
        pageEffect.view = null
        effect.view = this
        pageEffect = effect
    }

    /** Body text size in sp; titles are 1.3 times as large. */
    fun setTextSize(sp: Float) {
        config.contentPaint.textSize = sp * resources.displayMetrics.scaledDensity
        config.titlePaint.textSize = config.contentPaint.textSize * 1.3f
        relayout()
    }

    val textSize: Float get() = config.contentPaint.textSize / resources.displayMetrics.scaledDensity

    fun setLineSpacing(multiplier: Float) {
        config.lineSpacing = multiplier
        relayout()
    }

    val lineSpacing: Float get() = config.lineSpacing

    fun setTextColor(color: Int) {
        config.contentPaint.color = color
        config.titlePaint.color = color
        invalidate()
    }

    /** Opens [source] at chapter [chapIndex] (from 1) and page [pageIndex]. */
    fun openBook(source: ChapterSource, chapIndex: Int, pageIndex: Int) {
        chapterSource = source
        texts.clear()
        showChapter(chapIndex, pageIndex)
    }

    fun getChapter(index: Int): String = if (index in 1..chapterSource.getChapterCount()) chapterSource.getChapterTitle(index) else ""

    /** Loads chapter [index]'s text; shows [pageIndex] of it when it is the current chapter. */
    fun loadChapterPage(index: Int, pageIndex: Int) {
        val source = chapterSource
        if (index !in 1..source.getChapterCount() || texts.containsKey(index)) return
        scope.launch {
            texts[index] = withContext(Dispatchers.IO) { source.loadChapterText(index) }
            if (index == curChapIndex && source === chapterSource) {
                pendingPage = pageIndex
                relayout()
            }
        }
    }

    fun getPageCount(): Int = pages.size

    /** The current page's text, line by line. */
    fun getPageText(): String =
        pages.getOrNull(curPageIndex)?.lines?.joinToString("\n") { l -> l.chars.joinToString("") { it.char.toString() } }.orEmpty()

    fun canScrollNext(): Boolean = curPageIndex < pages.size - 1 || curChapIndex < chapterSource.getChapterCount()

    fun canScrollPrev(): Boolean = curPageIndex > 0 || curChapIndex > 1

    /** Jumps to chapter [chapIndex] (from 1), at [pageIndex]; a negative page means the chapter's last one. */
    fun showChapter(chapIndex: Int, pageIndex: Int) {
        val count = chapterSource.getChapterCount()
        if (count == 0) return
        curChapIndex = chapIndex.coerceIn(1, count)
        pendingPage = pageIndex
        pages = emptyList()
        if (texts.containsKey(curChapIndex)) relayout() else loadChapterPage(curChapIndex, pageIndex)
        // the next chapter is read ahead
        if (curChapIndex < count) loadChapterPage(curChapIndex + 1, 0)
    }

    internal fun turn(direction: Int) {
        if (if (direction > 0) !canScrollNext() else !canScrollPrev()) return
        fromPage = pages.getOrNull(curPageIndex)
        turnDirection = direction
        val next = curPageIndex + direction
        if (next in pages.indices) {
            curPageIndex = next
            onPageChange?.onPageChange(curChapIndex, curPageIndex)
        } else {
            showChapter(curChapIndex + direction, if (direction > 0) 0 else -1)
        }
        ValueAnimator.ofFloat(0f, 1f).setDuration(300).apply {
            addUpdateListener { progress = it.animatedValue as Float; invalidate() }
            progress = 0f
            start()
        }
    }

    private fun relayout() {
        if (width == 0 || height == 0) return invalidate()
        val text = texts[curChapIndex]
        pages = if (text == null) emptyList() else layout(getChapter(curChapIndex), text)
        if (pages.isNotEmpty()) {
            curPageIndex = if (pendingPage < 0) pages.size - 1 else pendingPage.coerceAtMost(pages.size - 1)
            pendingPage = curPageIndex
            onPageChange?.onPageChange(curChapIndex, curPageIndex)
        }
        invalidate()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        val pad = 20f * resources.displayMetrics.density
        config.width = w.toFloat()
        config.height = h.toFloat()
        config.paddingLeft = pad
        config.paddingRight = pad
        config.paddingTop = pad * 2
        config.paddingBottom = pad
        relayout()
    }

    /** Greedy per-character wrap of the title and each paragraph, then lines cut into pages. */
    private fun layout(title: String, text: String): List<TextPage> {
        val right = config.width - config.paddingRight
        val bottom = config.height - config.paddingBottom
        val result = ArrayList<TextPage>()
        var lines = ArrayList<TextLine>()
        var y = config.paddingTop
        fun place(line: TextLine, paint: android.graphics.Paint) {
            val step = paint.textSize * (1 + config.lineSpacing)
            if (y + paint.textSize > bottom && lines.isNotEmpty()) {
                result.add(TextPage(lines))
                lines = ArrayList()
                y = config.paddingTop
            }
            line.chars.forEach { it.y = y + paint.textSize }
            lines.add(line)
            y += step
        }
        fun wrap(paragraph: String, isTitle: Boolean) {
            val paint = if (isTitle) config.titlePaint else config.contentPaint
            var line = TextLine().also { it.isTitle = isTitle }
            var x = config.paddingLeft
            for (c in paragraph) {
                val w = paint.measureText(c.toString())
                if (x + w > right && line.chars.isNotEmpty()) {
                    place(line, paint)
                    line = TextLine().also { it.isTitle = isTitle }
                    x = config.paddingLeft
                }
                line.chars.add(TextChar(c).also { it.width = w; it.x = x })
                x += w
            }
            if (line.chars.isNotEmpty()) place(line, paint)
        }
        if (title.isNotBlank()) wrap(title, true)
        text.split('\n').filter { it.isNotBlank() }.forEach { wrap(it, false) }
        if (lines.isNotEmpty() || result.isEmpty()) result.add(TextPage(lines))
        return result
    }

    private fun drawPage(canvas: Canvas, page: TextPage?) {
        background?.draw(canvas)
        page?.lines?.forEach { line ->
            val paint = if (line.isTitle) config.titlePaint else config.contentPaint
            line.chars.forEach { canvas.drawText(it.char.toString(), it.x, it.y, paint) }
        }
    }

    override fun onDraw(canvas: Canvas) {
        val page = pages.getOrNull(curPageIndex)
        val old = fromPage
        if (progress >= 1f || old == null) return drawPage(canvas, page)
        val w = width.toFloat()
        val h = height.toFloat()
        val d = turnDirection.toFloat()
        when (pageEffect.mode) {
            3 -> { // cover: the leaving page slides off over the new one (or the new one over the old going back)
                if (d > 0) { drawPage(canvas, page); layer(canvas, -w * progress, 0f) { drawPage(it, old) } }
                else { drawPage(canvas, old); layer(canvas, -w * (1 - progress), 0f) { drawPage(it, page) } }
            }
            2 -> { // curl: the old page is cut back along a slanted fold line
                drawPage(canvas, page)
                val edge = if (d > 0) w * (1 - progress) else w * progress
                val clip = Path().apply { moveTo(0f, 0f); lineTo(edge + w * 0.2f * (1 - progress), 0f); lineTo(edge, h); lineTo(0f, h); close() }
                canvas.save(); canvas.clipPath(clip); drawPage(canvas, if (d > 0) old else page); canvas.restore()
            }
            5 -> { // scroll: pages move vertically
                layer(canvas, 0f, -d * h * progress) { drawPage(it, old) }
                layer(canvas, 0f, d * h * (1 - progress)) { drawPage(it, page) }
            }
            else -> { // slide (4) and curved (7: the pages narrow as they pass)
                val scale = if (pageEffect.mode == 7) 1f - 0.15f * (1 - abs(1 - 2 * progress)) else 1f
                layer(canvas, -d * w * progress, 0f, scale) { drawPage(it, old) }
                layer(canvas, d * w * (1 - progress), 0f, scale) { drawPage(it, page) }
            }
        }
    }

    private inline fun layer(canvas: Canvas, dx: Float, dy: Float, scale: Float = 1f, draw: (Canvas) -> Unit) {
        val save = canvas.save()
        canvas.translate(dx, dy)
        canvas.scale(1f, scale, width / 2f, height / 2f)
        draw(canvas)
        canvas.restoreToCount(save)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> { downX = event.x; downY = event.y }
            MotionEvent.ACTION_UP -> {
                val dx = event.x - downX
                val slop = 24f * resources.displayMetrics.density
                if (abs(dx) > slop && abs(dx) > abs(event.y - downY)) {
                    if (dx < 0) pageEffect.startNextEffect() else pageEffect.startPrevEffect()
                } else if (width > 0 && height > 0) {
                    onClickRegion?.invoke((event.x * 100 / width).toInt(), (event.y * 100 / height).toInt())
                }
            }
        }
        return true
    }
}
