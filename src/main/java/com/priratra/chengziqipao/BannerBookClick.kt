/*
 * Turns a home-config banner into a BookSummary and passes it to the callback when invoked. Mode 0
 * acts only on a "book" banner that has a targetId; any other mode requires both banner and
 * targetId to be non-null.
 */
package com.priratra.chengziqipao

class BannerBookClick(
    private val mode: Int,
    private val callback: (BookSummary) -> Unit,
    private val banner: HomeConfigBanner?,
) : () -> Unit {
    override fun invoke() {
        when (mode) {
            0 -> {
                val item = banner
                // The safe call makes a null banner fail this check, so mode 0 does nothing for
                // it.
                if (item?.targetType == "book") {
                    val bookId = item.targetId
                    if (bookId != null) {
                        val summary = BookSummary(
                            id = bookId,
                            title = item.title,
                        )
                        callback(summary)
                    }
                }
            }
            else -> {
                val summary = BookSummary(
                    id = banner!!.targetId!!,
                    title = banner.title,
                )
                callback(summary)
            }
        }
    }
}
