package org.peyilo.libreadview.basic.page

import android.content.Context
import android.graphics.Canvas
import android.view.View

/**
 * Stand-in for libreadview's ReadBody (the library is not served by the registry here): the view showing one page's
 * body. It holds the laid-out [page] and draws it through its [callback].
 */
open class ReadBody(context: Context) : View(context) {
    fun interface Callback {
        fun drawPage(body: ReadBody, canvas: Canvas)
    }

    var page: Any? = null
        set(value) {
            field = value
            invalidate()
        }

    var callback: Callback? = null

    override fun onDraw(canvas: Canvas) {
        callback?.drawPage(this, canvas)
    }
}
