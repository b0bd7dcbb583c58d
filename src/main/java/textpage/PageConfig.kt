package textpage

/** A text page's size and paddings, in pixels. */
class PageConfig(
    val width: Float,
    val height: Float,
    val paddingLeft: Float,
    val paddingRight: Float,
    val paddingTop: Float,
    val paddingBottom: Float,
)
