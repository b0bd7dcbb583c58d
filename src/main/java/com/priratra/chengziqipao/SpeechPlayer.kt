package com.priratra.chengziqipao

import java.util.concurrent.CopyOnWriteArrayList

/** Whatever speaks text aloud registers its stop here, so other audio can silence it first. */
object SpeechPlayer {
    @JvmField
    val stops: MutableList<() -> Unit> = CopyOnWriteArrayList()

    @JvmStatic
    fun stopAll() {
        stops.forEach { it() }
    }
}
