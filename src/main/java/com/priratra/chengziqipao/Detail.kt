/*
 * Holds an entry id, reward flag, type and optional book summary.
 */
package com.priratra.chengziqipao

data class Detail(
    val id: Int,
    @JvmField val requireReward: Boolean = true,
    val type: String?,
    val book: BookSummary? = null
) : CategoryEntry
