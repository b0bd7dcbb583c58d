package androidx.compose.material.ripple

import a4.x

import app.ads3.AdConfigUtil

import app.ads2.SdkLoggerFactory

import android.util.Log

import androidx.activity.compose.setContent
import androidx.compose.ui.Actual_androidKt
import androidx.compose.ui.contentcapture.AndroidContentCaptureManager
import androidx.compose.ui.text.input.TextInputServiceAndroid
import androidx.constraintlayout.helper.widget.Carousel
import androidx.core.util.Consumer
import androidx.media3.exoplayer.analytics.DefaultAnalyticsCollector
import androidx.media3.exoplayer.video.CompositingVideoSinkProvider
import androidx.window.area.WindowAreaControllerImpl
import androidx.window.area.WindowAreaPresentationSessionCallback
import androidx.window.area.WindowAreaSessionCallback
import androidx.window.layout.adapter.extensions.ExtensionWindowBackendApi0

import com.google.android.material.carousel.CarouselLayoutManager
import com.google.android.material.motion.MaterialBackOrchestrator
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

import reader.ReaderCommand
import reader.ReaderView

import z3.i

/**
 * Posted task: [b] selects the action, [c] is the object it runs against.
 */
class a_2(@JvmField val c: Any?, @JvmField val b: Int) : Runnable {

    /**
     * Dispatches on b. Each branch casts c to the type that branch needs, so a wrong c fails with
     * ClassCastException when the task runs, not when it is posted.
     */
    override fun run() {
        when (b) {
            0 -> RippleHostView.a(c as RippleHostView)
            1 -> Actual_androidKt.a(c as Function0<*>)
            2 -> AndroidContentCaptureManager.a(c as AndroidContentCaptureManager)
            3 -> TextInputServiceAndroid.a(c as TextInputServiceAndroid)
            4 -> Carousel.a(c as Carousel)
            5 -> DefaultAnalyticsCollector.Q(c as DefaultAnalyticsCollector)
            6 -> CompositingVideoSinkProvider.a(c as CompositingVideoSinkProvider)
            7 -> WindowAreaControllerImpl.c(c as WindowAreaPresentationSessionCallback)
            8 -> WindowAreaControllerImpl.b(c as WindowAreaSessionCallback)
            9 -> WindowAreaControllerImpl.RearDisplaySessionConsumer.b(c as WindowAreaControllerImpl.RearDisplaySessionConsumer)
            10 -> ExtensionWindowBackendApi0.a(c as Consumer<*>)
            11 -> CarouselLayoutManager.a(c as CarouselLayoutManager)
            12 -> (c as MaterialBackOrchestrator).startListeningForBackCallbacksWithPriorityOverlay()
            13 -> l111l1111l1Il.a(c as l111l1111l1Il)
            14 -> l111l1111lI1l.l1111l111111Il(c as String)
            15 -> {
                val activity = c as MainActivity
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
                // Runs MyApplication's scheduled task on the posting thread; c must be the
                // application instance.
                MyApplication.runScheduledTask(c as MyApplication)
            }
            17 -> {
                UserBehaviorTracker.runScheduledTask(c as UserBehaviorTracker)
            }
            18 -> {
                (c as c1).a()
            }
            19 -> {
                (c as SwipeG2CV2View).b()
            }
            20 -> {
                (c as TwistG2CV2View).e()
            }
            21 -> {
                (c as AnrHandler).a()
            }
            22 -> {
                val act = c as ReaderView
                val queue = act.commandQueue
                // Cleared first so that running this task again does not leave commands from an
                // earlier pass.
                queue.commands.clear()
                val source = act.chapterSource
                val count = source.getChapterCount()
                // 为每个章节加入页面加载指令
                for (index in 1..count) {
                    // Chapters are numbered from 1. A count of 3 gives indices 1, 2 and 3. A count
                    // of 0 adds no commands, and only the adapter notification below runs.
                    val list = x.H(act.getChapter(index), index)
                    queue.commands.add(i(ReaderCommand.CHAP_LOAD_PAGE, list))
                    // 加载对应章节的页面内容
                    act.loadChapterPage(index, 1)
                }
                // 发送数据更新通知到适配器
                act.adapter.a.a()
            }
            else -> (c as a_2).run()
        }
    }
}
