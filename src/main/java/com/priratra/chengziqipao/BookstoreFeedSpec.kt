package com.priratra.chengziqipao

/**
 * Only category and tab may be omitted. page and pageSize must always be given.
 */
internal data class BookstoreFeedSpec(
    val key: String,
    val title: String,
    val category: String? = null,
    val tab: String? = null,
    val page: Int,
    val pageSize: Int,
)
