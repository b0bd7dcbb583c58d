package textlayout

/** One character of a laid-out line, with its measured width. */
class TextChar(val char: Char) {
    var width: Float = 0f
}

/** One laid-out line of page text. */
class TextLine {
    val chars: MutableList<TextChar> = ArrayList()
}
