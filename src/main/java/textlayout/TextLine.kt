package textlayout

/** A line of page text; a title line is drawn with the title paint. */
class TextLine {
    @JvmField val chars: MutableList<TextChar> = ArrayList()
    @JvmField var isTitle = false
}

/** One character of a line, with its measured width and its drawing position (baseline y). */
class TextChar(@JvmField val char: Char) {
    @JvmField var width = 0f
    @JvmField var x = 0f
    @JvmField var y = 0f
}
