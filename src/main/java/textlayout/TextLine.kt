package textlayout

/** One character of a laid-out line, with its measured width and its drawing position (baseline y). */
class TextChar(val char: Char) {
    var width: Float = 0f
    var x: Float = 0f
    var y: Float = 0f
}

/** One laid-out line of page text; a title line is drawn with the title paint. */
class TextLine {
    val chars: MutableList<TextChar> = ArrayList()
    var isTitle: Boolean = false
}
