/*
 * Routes callbacks from several sources through one object whose untyped slots, primary and
 * secondary, hold different things per role: a reward-video manager and a one-element reward flag,
 * a page config and a Paint, an ads activity and a BooleanRef, or bitmaps. Each method casts the
 * slots to the types its role expects, so calling a method from another role throws
 * ClassCastException. In the reward-video role, play start clears the flag, reward sets it, and
 * close reads it to tell a skip from a completed view, while the manager's loading, paused, shown
 * and retry state is updated and its listener informed. In the text role, wrapText measures
 * characters with the shared Paint.
 */
package app.ads

import android.graphics.Bitmap
import android.graphics.Paint
import android.os.Handler
import android.os.Looper
import android.util.Log
import kotlin.jvm.internal.Ref
import com.anythink.core.api.ATAdInfo
import com.anythink.core.api.AdError
import com.anythink.rewardvideo.api.ATRewardVideoListener
import com.priratra.chengziqipao.AdConfig
import com.priratra.chengziqipao.AdsActivity3
import app.ads2.AdRetryTask
import app.ads2.RewardAdCallback
import app.ads2.RewardVideoManager
import textlayout.TextChar
import textlayout.TextLine
import textmeasure.TextMeasurer
import textpage.PageConfig
import java.util.ArrayList

class AdEventRouter : RewardAdCallback, ATRewardVideoListener, TextMeasurer {

    /**
     * Untyped slots whose meaning depends on which constructor built the object; the bitmap
     * setters recycle whatever bitmap a slot held before replacing it.
     */
    var primary: Any? = null
    var secondary: Any? = null

    /**
     * Reward-video role: secondary is the manager, and slot 0 of the array records whether the
     * current play earned a reward.
     */
    constructor(manager: RewardVideoManager, rewardFlag: BooleanArray) {
        this.kind = 4
        this.secondary = manager
        this.primary = rewardFlag
    }

    /**
     * Text role: keeps the page geometry and creates a private Paint that wrapText reuses and
     * locks for every measurement.
     */
    constructor(primary: PageConfig) {
        this.kind = 9
        this.primary = primary
        this.secondary = Paint()
    }

    constructor(primary: Any?, secondary: Any?, kind: Int) {
        this.kind = kind
        this.primary = primary
        this.secondary = secondary
    }

    /**
     * Leaves both slots null; the bitmap setters and hasSecondary accept null slots, the other
     * methods do not.
     */
    constructor(kind: Int) {
        this.kind = kind
    }

    /**
     * Set by every constructor: 4 for the reward-video pair, 9 for the page-config role, otherwise
     * as passed.
     */
    val kind: Int

    /**
     * Usable width inside the horizontal padding; for example width 1080 with paddings 40 and 40
     * gives 1000.
     */
    fun getContentWidth(): Float {
        val config = primary as PageConfig
        return (config.width - config.paddingLeft) - config.paddingRight
    }

    /**
     * Usable height inside the vertical padding, computed the same way as the width.
     */
    fun getContentHeight(): Float {
        val config = primary as PageConfig
        return (config.height - config.paddingTop) - config.paddingBottom
    }

    /**
     * Recycles the previous bitmap before storing the new one, so no other holder may draw the old
     * bitmap afterward; null just releases the old one. Exceptions from recycle are caught so the
     * new value is still stored.
     */
    fun setBitmap(bitmap: Bitmap?) {
        val old = secondary as Bitmap?
        if (old != null) {
            try {
                old.recycle()
            } catch (e: Exception) {
                e.stackTrace
            }
        }
        this.secondary = bitmap
    }

    /**
     * Same replace-and-recycle rule as setBitmap, applied to the primary slot.
     */
    fun setThumbnail(thumbnail: Bitmap?) {
        val old = primary as Bitmap?
        if (old != null) {
            try {
                old.recycle()
            } catch (e: Exception) {
                e.stackTrace
            }
        }
        this.primary = thumbnail
    }

    /**
     * True when secondary holds a Boolean, false when it is null; any other type there throws on
     * the cast.
     */
    fun hasSecondary(): Boolean = (secondary as Boolean?) != null

    /**
     * Marks the current play as rewarded so the close callback reports a close rather than a skip,
     * then passes the placement id to the listener.
     */
    override fun onReward(adInfo: ATAdInfo) {
        Log.i("TakuRewardVideo", "\u6fc0\u52b1\u89c6\u9891\u5e7f\u544a\u5956\u52b1\u53d1\u653e")
        val manager = secondary as RewardVideoManager
        manager.loading = false
        val rewardFlag = primary as BooleanArray
        rewardFlag[0] = true
        manager.listener?.onAdRewarded(adInfo.placementId)
    }

    /**
     * Chooses skip or completed close from the flag set in onReward and cleared in
     * onRewardedVideoAdPlayStart, then posts a kind-0 AdRetryTask on the main looper after 1000
     * ms; the listener is told right away, before that task runs.
     */
    override fun onRewardedVideoAdClosed(adInfo: ATAdInfo) {
        Log.i("TakuRewardVideo", "\u6fc0\u52b1\u89c6\u9891\u5e7f\u544a\u88ab\u5173\u95ed")
        val manager = secondary as RewardVideoManager
        manager.loading = false
        if (!(primary as BooleanArray)[0]) {
            Log.d("TakuRewardVideo", "\u5e7f\u544a\u5173\u95ed\u4f46\u672a\u83b7\u5f97\u5956\u52b1\uff0c\u5224\u5b9a\u4e3a\u8df3\u8fc7")
            RewardVideoManager.reportSkip(manager, adInfo)
        } else {
            RewardVideoManager.reportClose(manager, adInfo)
        }
        // \u5ef6\u8fdf 1 \u79d2\u6267\u884c
        Handler(Looper.getMainLooper()).postDelayed(AdRetryTask(manager, 0), 1000)
        manager.listener?.onAdClosed(adInfo.placementId)
    }

    /**
     * Clears loading and hands the listener the numeric error code converted to text together with
     * the full error info.
     */
    override fun onRewardedVideoAdFailed(error: AdError) {
        Log.e("TakuRewardVideo", "\u6fc0\u52b1\u89c6\u9891\u5e7f\u544a\u52a0\u8f7d\u5931\u8d25\uff1a" + error.fullErrorInfo)
        val manager = secondary as RewardVideoManager
        manager.loading = false
        manager.listener?.onAdLoadFailed("" + error.code, error.fullErrorInfo)
    }

    /**
     * Records the load time and unpauses, then cancels any pending retry task before scheduling a
     * new kind-1 task 1,200,000 ms (20 minutes) later, so the earlier task does not also fire.
     */
    override fun onRewardedVideoAdLoaded() {
        Log.i("TakuRewardVideo", "\u6fc0\u52b1\u89c6\u9891\u5e7f\u544a\u52a0\u8f7d\u6210\u529f")
        val manager = secondary as RewardVideoManager
        val handler = manager.mainHandler
        manager.loading = false
        manager.lastLoadTime = System.currentTimeMillis()
        manager.paused = false
        manager.retryTask?.let {
            handler.removeCallbacks(it)
            manager.retryTask = null
        }
        val stalenessTask = AdRetryTask(manager, 1)
        manager.retryTask = stalenessTask
        // 20 \u5206\u949f\u540e\u68c0\u67e5\u95f2\u7f6e\u5237\u65b0
        handler.postDelayed(stalenessTask, 1_200_000)
        Log.d("TakuRewardVideo", "\u6fc0\u52b1\u89c6\u9891\u5df2\u5b89\u6392 20 \u5206\u949f\u540e\u7684\u95f2\u7f6e\u5237\u65b0\u68c0\u67e5")
        manager.listener?.onAdLoaded()
    }

    /**
     * Reports only the first click per play: shown is set here and cleared at play start, so
     * further clicks during the same play are logged and ignored.
     */
    override fun onRewardedVideoAdPlayClicked(adInfo: ATAdInfo) {
        Log.i("TakuRewardVideo", "\u6fc0\u52b1\u89c6\u9891\u5e7f\u544a\u88ab\u70b9\u51fb")
        val manager = secondary as RewardVideoManager
        if (manager.shown) {
            Log.w("TakuRewardVideo", "\u70b9\u51fb\u5df2\u4e0a\u62a5\uff0c\u5ffd\u7565\u672c\u6b21\u70b9\u51fb")
            return
        }
        manager.shown = true
        RewardVideoManager.reportClick(manager, adInfo)
    }

    /**
     * Clears loading and forwards the end of playback to the listener.
     */
    override fun onRewardedVideoAdPlayEnd(adInfo: ATAdInfo) {
        Log.i("TakuRewardVideo", "\u6fc0\u52b1\u89c6\u9891\u5e7f\u544a\u64ad\u653e\u7ed3\u675f")
        val manager = secondary as RewardVideoManager
        manager.loading = false
        manager.listener?.onAdPlayEnd(adInfo.placementId)
    }

    /**
     * A failed play is reported as a skip before the listener receives the code and details.
     */
    override fun onRewardedVideoAdPlayFailed(error: AdError, adInfo: ATAdInfo) {
        Log.e("TakuRewardVideo", "\u6fc0\u52b1\u89c6\u9891\u5e7f\u544a\u64ad\u653e\u5931\u8d25\uff1a" + error.fullErrorInfo)
        val manager = secondary as RewardVideoManager
        manager.loading = false
        RewardVideoManager.reportSkip(manager, adInfo)
        manager.listener?.onAdPlayFailed(
            adInfo.placementId,
            "" + error.code,
            error.fullErrorInfo
        )
    }

    /**
     * Pauses and cancels the pending retry task so it cannot fire during playback, reports the
     * show, and resets the reward flag and the click guard for this play.
     */
    override fun onRewardedVideoAdPlayStart(adInfo: ATAdInfo) {
        Log.i("TakuRewardVideo", "\u6fc0\u52b1\u89c6\u9891\u5e7f\u544a\u5f00\u59cb\u64ad\u653e")
        val manager = secondary as RewardVideoManager
        manager.paused = true
        manager.retryTask?.let {
            manager.mainHandler.removeCallbacks(it)
            manager.retryTask = null
        }
        RewardVideoManager.reportShow(manager, adInfo)
        (primary as BooleanArray)[0] = false
        manager.loading = false
        manager.shown = false
        manager.listener?.onAdPlayStart(adInfo.placementId)
    }

    override fun onAdClicked(placementId: String?) {
        Log.i("AdsActivity3", "\u5916\u7f6e\u6a21\u5f0f\u63d2\u5c4f\u5e7f\u544a\u88ab\u70b9\u51fb\uff1a" + placementId)
    }

    /**
     * Interstitial-host role: primary is a BooleanRef shared with onAdLoadFailed, so only the
     * first of a close or a load failure acts; that one calls host.InMain() once host.num reaches
     * AdConfig.getServerNumberOfAds().
     */
    override fun onAdClosed(placementId: String?) {
        Log.i("AdsActivity3", "\u5916\u7f6e\u6a21\u5f0f\u63d2\u5c4f\u5e7f\u544a\u5df2\u5173\u95ed\uff1a" + placementId)
        val host = secondary as AdsActivity3
        val attempted = primary as Ref.BooleanRef
        if (!attempted.element) {
            attempted.element = true
            if (host.num >= AdConfig.getServerNumberOfAds()) {
                host.InMain()
            }
        }
    }

    /**
     * Same one-shot check as onAdClosed, sharing its flag.
     */
    override fun onAdLoadFailed(code: String?, message: String?) {
        Log.e("AdsActivity3", "\u5916\u7f6e\u6a21\u5f0f\u63d2\u5c4f\u5e7f\u544a\u52a0\u8f7d\u5931\u8d25\uff1a$code - $message")
        val host = secondary as AdsActivity3
        val attempted = primary as Ref.BooleanRef
        if (!attempted.element) {
            attempted.element = true
            if (host.num >= AdConfig.getServerNumberOfAds()) {
                host.InMain()
            }
        }
    }

    override fun onAdLoaded() {
        Log.d("AdsActivity3", "\u5916\u7f6e\u6a21\u5f0f\u63d2\u5c4f\u5e7f\u544a\u52a0\u8f7d\u6210\u529f\uff0c\u51c6\u5907\u663e\u793a")
    }

    override fun onAdShow(placementId: String?) {
        Log.i("AdsActivity3", "\u5916\u7f6e\u6a21\u5f0f\u63d2\u5c4f\u5e7f\u544a\u5f00\u59cb\u5c55\u793a\uff1a" + placementId)
    }

    /**
     * The first line starts with width minus margin, later lines with the full width; a character
     * starts a new line when wider than the space left, and each placed character also uses
     * letterSpacing. Example: width 100, margin 10, every char 20, spacing 2: the first line holds
     * 4 chars (90, 68, 46, 24, then 2 left), later lines hold 5 (100, 78, 56, 34, 12).
     */
    fun wrapText(text: String, width: Float, textSize: Float, letterSpacing: Float, margin: Float): ArrayList<*> {
        val lines = ArrayList<Any>()
        var currentLine = TextLine()
        var remainingWidth = width - margin
        for (char in text) {
            // The Paint is locked so concurrent calls cannot change its text size between setting
            // it and measuring.
            val charWidth = synchronized(secondary as Paint) {
                if ((secondary as Paint).textSize != textSize) {
                    (secondary as Paint).textSize = textSize
                }
                (secondary as Paint).measureText(char.toString())
            }
            if (remainingWidth < charWidth) {
                lines.add(currentLine)
                currentLine = TextLine()
                remainingWidth = width
            }
            remainingWidth -= charWidth + letterSpacing
            val glyph = TextChar(char)
            glyph.width = charWidth
            currentLine.chars.add(glyph)
        }
        // A trailing partial line is kept; empty text yields an empty list.
        if (currentLine.chars.isNotEmpty()) {
            lines.add(currentLine)
        }
        return lines
    }
}
