/*
 * A title and content pair that can serve as a reader page state.
 */
package com.priratra.chengziqipao

data class TextDetail(val title: String, val content: String) : ReaderPageState
