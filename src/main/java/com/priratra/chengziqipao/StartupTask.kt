package com.priratra.chengziqipao

import androidx.compose.material.ripple.SwitchDispatchTask
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn

/**
 * The start that MainActivity launches: on the main thread, sets the app's content on the activity
 * and starts the built-in ad sequence and the interstitial schedule (SwitchDispatchTask kind 15).
 */
class StartupTask(private val activity: MainActivity, completion: Continuation<*>?) :
    (CoroutineScope, Continuation<Unit>) -> Any? {
    override fun invoke(scope: CoroutineScope, completion: Continuation<Unit>): Any? =
        suspend { withContext(Dispatchers.Main) { SwitchDispatchTask(activity, 15).run() } }.startCoroutineUninterceptedOrReturn(completion)
}
