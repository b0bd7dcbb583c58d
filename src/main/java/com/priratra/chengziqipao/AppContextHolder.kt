package com.priratra.chengziqipao

import android.app.Activity
import android.content.Context

/** The application context, set by MyApplication at start, for code that has no Context at hand. */
object AppContextHolder {
    @JvmField
    var context: Context? = null

    /** The current activity, for code that must show something (ads, dialogs). */
    @JvmField
    var activity: Activity? = null
}
