package textpage

import android.graphics.Paint
import textlayout.TextLine

/** The page box the reader lays text into, and the paints of chapter titles and body text. */
class PageConfig(
    @JvmField var width: Float,
    @JvmField var height: Float,
    @JvmField var paddingLeft: Float,
    @JvmField var paddingTop: Float,
    @JvmField var paddingRight: Float,
    @JvmField var paddingBottom: Float,
) {
    @JvmField val titlePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { isFakeBoldText = true }
    @JvmField val contentPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    /** Extra space below a line, as a multiple of the body text size. */
    @JvmField var lineSpacing = 0.6f
}

/** One laid-out page: its lines with every character placed. */
class TextPage(@JvmField val lines: List<TextLine>)
