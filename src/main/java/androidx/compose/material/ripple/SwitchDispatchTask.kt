package androidx.compose.material.ripple

import app.ads3.AdConfigUtil

import app.ads2.SdkLoggerFactory

import android.util.Log

import androidx.activity.compose.setContent

import com.ishumei.smantifraud.l111l1111l1Il
import com.ishumei.smantifraud.l111l1111lI1l
import com.priratra.chengziqipao.BuiltInAdManager
import com.priratra.chengziqipao.InterstitialAdManager
import com.priratra.chengziqipao.MainActivity
import com.priratra.chengziqipao.MainContent
import com.priratra.chengziqipao.MyApplication
import com.priratra.chengziqipao.utils.UserBehaviorTracker
import com.belrenor.d2.c1
import com.belrenor.sdk.basead.ui.guidetoclickv2.SwipeG2CV2View
import com.belrenor.sdk.basead.ui.guidetoclickv2.TwistG2CV2View
import com.varbto.utils.anr.AnrHandler

/**
 * Posted task: [kind] selects the action, [target] is the object it runs against.
 */
class SwitchDispatchTask(@JvmField val target: Any?, @JvmField val kind: Int) : Runnable {

    /**
     * Dispatches on kind. Each branch casts target to the type that branch needs, so a wrong target fails with
     * ClassCastException when the task runs, not when it is posted.
     */
    override fun run() {
        when (kind) {
            13 -> l111l1111l1Il.a(target as l111l1111l1Il)
            14 -> l111l1111lI1l.l1111l111111Il(target as String)
            15 -> {
                val activity = target as MainActivity
                // Content is set before the ad steps, so the screen is shown even when the ad
                // steps below throw.
                activity.setContent(content = MainContent.content)

                // 满足条件时启动内置模式的激励广告序列
                if (AdConfigUtil.buildAdConfig().statusType == 2 && !AdConfigUtil.isPreAdActive()) {
                    try {
                        // A failure here is logged and swallowed, so the interstitial scheduling
                        // below still runs.
                        val builtInAdManager = BuiltInAdManager(activity)
                        builtInAdManager.startRewardAdSequence(SdkLoggerFactory(), null)
                    } catch (e: Exception) {
                        Log.e(activity.TAG, "启动内置模式前置广告失败", e)
                    }
                }

                // 启动插屏广告调度
                try {
                    // Any Exception is dropped without a log and the activity stays usable.
                    InterstitialAdManager.getInstance().start(activity)
                } catch (e: Exception) {
                    // 保持静默，不阻塞正常流程
                }
            }
            16 -> {
                // Runs MyApplication's scheduled task on the posting thread; target must be the
                // application instance.
                MyApplication.runScheduledTask(target as MyApplication)
            }
            17 -> {
                UserBehaviorTracker.runScheduledTask(target as UserBehaviorTracker)
            }
            18 -> {
                (target as c1).a()
            }
            19 -> {
                (target as SwipeG2CV2View).b()
            }
            20 -> {
                (target as TwistG2CV2View).e()
            }
            21 -> {
                (target as AnrHandler).a()
            }
            else -> (target as SwitchDispatchTask).run()
        }
    }
}
