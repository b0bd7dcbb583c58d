package textpage

import android.graphics.Paint
import textlayout.TextLine

/** A text page's size and paddings, in pixels, and the paints of chapter titles and body text. */
class PageConfig(
    var width: Float,
    var height: Float,
    var paddingLeft: Float,
    var paddingRight: Float,
    var paddingTop: Float,
    var paddingBottom: Float,
) {
    val titlePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { isFakeBoldText = true }
    val contentPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    /** Extra space below a line, as a multiple of the body text size. */
    var lineSpacing = 0.6f
}

/** One laid-out page: its lines with every character placed. */
class TextPage(val lines: List<TextLine>)
