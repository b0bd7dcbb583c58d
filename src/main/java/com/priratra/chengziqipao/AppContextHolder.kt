package com.priratra.chengziqipao

import android.app.Activity
import android.content.Context

/**
 * The app's shared handles: the application context (set by MyApplication at start), the visible
 * activity, the current page's back-press handler [backPressHandler], and the listeners that reload the library
 * when it changes elsewhere.
 */
object AppContextHolder {
    @JvmField
    var context: Context? = null

    @JvmField
    var activity: Activity? = null

    @JvmField
    var backPressHandler: BackPressHandler? = null

    @JvmField
    val listeners: MutableList<() -> Any?> = java.util.concurrent.CopyOnWriteArrayList()

    @JvmStatic
    fun notifyLibraryChanged() {
        listeners.forEach { it() }
    }
}
