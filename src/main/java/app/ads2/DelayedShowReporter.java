/*
 * Sends the SHOW behaviour report for a banner, interstitial or rewarded video when a Handler runs
 * it. kind picks which holder type owner is cast to and which of its fields fill the report. The
 * fields are read from owner at run time, not when the task is posted.
 */
package app.ads2;

import android.util.Log;

import com.anythink.core.api.ATAdInfo;
import com.priratra.chengziqipao.AdBehaviorReporter;

/** 延迟 50ms 上报 SHOW，三种广告类型通用 */
public final class DelayedShowReporter implements Runnable {
    public final Object owner;
    /**
     * BannerAdListener passes the app id here.
     */
    public final String source;
    public final ATAdInfo info;
    /**
     * kind must match owner's runtime class. Each cast runs before its try block, so a mismatch
     * throws ClassCastException out of run instead of being logged.
     */
    public final int kind; // 0=Banner, 1=Interstitial, 其他=RewardVideo

    public DelayedShowReporter(Object owner, String source, ATAdInfo info, int kind) {
        this.owner = owner; this.source = source; this.info = info; this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0: {
                BannerHolder h = (BannerHolder) owner;
                try {
                    // The banner branch calls triggerPoint.getValue() without a null check. The
                    // other two branches send an empty string instead, and here a
                    // NullPointerException is caught and logged as a failed report.
                    AdBehaviorReporter.reportAdBehavior(
                        7,
                        2,
                        source, h.adSource, info.getRequestId(), info.getPlacementId(),
                        h.networkName, h.ecpm, h.triggerPoint.getValue(), false, 0, 0, info.getShowId());
                    Log.i("TakuBanner", "SHOW 上报完成（延时 50ms）");
                } catch (Exception e) { Log.w("TakuBanner", "上报 SHOW 失败", e); }
                break;
            }
            case 1: {
                InterstitialAdHolder h = (InterstitialAdHolder) owner;
                try {
                    AdBehaviorReporter.reportAdBehavior(
                        4,
                        2,
                        source, h.adSource, info.getRequestId(), info.getPlacementId(),
                        h.networkName, h.ecpm, h.triggerPoint != null ? h.triggerPoint.getValue() : "",
                        h.allowFallback, h.closeDelay, h.closeFlag, info.getShowId());
                    Log.i("TakuInterstitial", "SHOW 上报完成（延时 50ms）");
                } catch (Exception e) { Log.w("TakuInterstitial", "上报 SHOW 失败", e); }
                break;
            }
            // Any kind other than 0 or 1 is treated as a rewarded video, with owner cast to
            // RewardVideoManager.
            default: {
                RewardVideoManager rm = (RewardVideoManager) owner;
                try {
                    AdBehaviorReporter.reportAdBehavior(
                        1,
                        2,
                        source, rm.groupId, info.getRequestId(), info.getPlacementId(),
                        rm.networkName, rm.ecpm, rm.triggerPoint != null ? rm.triggerPoint.getValue() : "",
                        rm.reportFlag, rm.sceneType, rm.sceneIndex, info.getShowId());
                    Log.i("TakuRewardVideo", "SHOW 上报完成（延时 50ms）");
                } catch (Exception e) { Log.w("TakuRewardVideo", "上报 SHOW 失败", e); }
                break;
            }
        }
    }
}
