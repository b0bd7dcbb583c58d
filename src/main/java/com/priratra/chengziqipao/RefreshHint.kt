/*
 * Holds a refresh outcome: success flag, optional title and last error.
 */
package com.priratra.chengziqipao

data class RefreshHint(val ok: Boolean, val title: String?, val lastError: String?)
