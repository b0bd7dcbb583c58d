package com.priratra.chengziqipao

/**
 * Immutable value holding a title and an optional slug, usable wherever a ReaderPageState is
 * expected.
 */
data class CategoryList(val title: String, val slug: String?) : ReaderPageState
