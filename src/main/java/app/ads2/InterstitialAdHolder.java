/*
 * Holds the interstitial ad objects for the single and batch paths, plus the context that the SHOW
 * report reads. showAd stores the trigger point and close settings on the holder. It then shows
 * the batch ad with the highest eCPM if any batch ad is ready, or the single ad otherwise.
 * DelayedShowReporter's kind 1 branch reads networkName, ecpm, adSource and these stored settings
 * from this object later.
 */
package app.ads2;

import android.app.Activity;
import android.util.Log;

import com.anythink.core.api.ATAdInfo;
import com.anythink.interstitial.api.ATInterstitial;
import com.priratra.chengziqipao.utils.AdTriggerPoint;

import java.util.ArrayList;

/**
 * 插屏广告持有者
 * 管理插屏广告的实例、状态和回调
 */
public final class InterstitialAdHolder {

    public ATInterstitial singleAd;
    public ArrayList<ATInterstitial> batchAds;
    public ArrayList<Boolean> loadedFlags;
    public ArrayList<Double> ecpmList;
    public boolean loading;
    public boolean clickReported;
    public RewardAdCallback callback;
    // 广告上下文（供上报使用）
    public String networkName;
    public double ecpm;
    public String adSource;
    public AdTriggerPoint triggerPoint;
    public boolean allowFallback;
    public int closeDelay;
    public int closeFlag;
    public boolean showing;

    /**
     * 检查批量列表中是否有任何广告准备就绪
     */
    public boolean isAnyBatchReady() {
        // A null or empty batch list counts as not ready, so showAd goes on to the single ad.
        if (batchAds == null || batchAds.isEmpty()) return false;
        for (ATInterstitial ad : batchAds) {
            if (ad != null && ad.isAdReady()) return true;
        }
        return false;
    }

    /**
     * 展示广告（批量/单广告）
     * @return 是否成功发起展示
     */
    public boolean showAd(Activity activity, AdTriggerPoint triggerPoint,
                   boolean allowFallback, int closeDelay, int closeFlag) {
        if (showing) {
            Log.d("TakuInterstitial", "当前已有广告正在展示，跳过插屏广告");
            return false;
        }
        // These settings are stored before any ready check, so they are overwritten even when no
        // ad ends up shown.
        this.triggerPoint = triggerPoint;
        this.allowFallback = allowFallback;
        this.closeDelay = closeDelay;
        this.closeFlag = closeFlag;
        // A ready batch ad always wins over a ready single ad.
        if (isAnyBatchReady()) {
            Log.d("TakuInterstitial", "使用批量广告方式展示");
            return showBatchAd(activity, triggerPoint, allowFallback, closeDelay, closeFlag);
        }
        ATInterstitial ad = this.singleAd;
        if (ad != null && ad.isAdReady()) {
            Log.d("TakuInterstitial", "使用单广告方式展示");
            // Returning true means show was requested, not that the ad was displayed.
            ad.show(activity);
            return true;
        }
        Log.w("TakuInterstitial", "没有可用的插屏广告");
        return false;
    }

    private boolean showBatchAd(Activity activity, AdTriggerPoint triggerPoint,
                                boolean allowFallback, int closeDelay, int closeFlag) {
        if (showing) {
            Log.d("TakuInterstitial", "当前已有广告正在展示");
            return false;
        }
        ArrayList<ATInterstitial> batch = this.batchAds;
        if (batch == null || batch.isEmpty()) {
            Log.w("TakuInterstitial", "批量广告 List 未初始化或为空");
            return false;
        }
        this.triggerPoint = triggerPoint;
        this.allowFallback = allowFallback;
        this.closeDelay = closeDelay;
        this.closeFlag = closeFlag;
        return selectAndShowBestAd(activity);
    }

    // 选出 eCPM 最高的已就绪广告展示；取不到 eCPM 时以第一个就绪广告兜底
    private boolean selectAndShowBestAd(Activity activity) {
        ArrayList<ATInterstitial> batch = this.batchAds;
        int bestIndex = -1;
        // Starting at -1 lets any non-negative eCPM replace an ad taken without eCPM. Strict
        // greater-than keeps the earliest ad on a tie. Example: slot 0 is ready with no ad info,
        // and slots 1 and 2 report 2.0. Slot 0 is taken first, slot 1 replaces it, and slot 2 does
        // not beat 2.0, so slot 1 is shown.
        double bestEcpm = -1;
        for (int i = 0; i < batch.size(); i++) {
            ATInterstitial ad = batch.get(i);
            if (ad != null && ad.isAdReady()) {
                try {
                    ATAdInfo topInfo = ad.checkAdStatus().getATTopAdInfo();
                    if (topInfo != null) {
                        double ecpm = topInfo.getEcpm();
                        if (ecpm > bestEcpm) {
                            bestEcpm = ecpm;
                            bestIndex = i;
                        }
                    } else if (bestIndex == -1) {
                        bestIndex = i;
                    }
                } catch (Exception e) {
                    // An exception while reading status treats that ad like one without eCPM: it
                    // is only a fallback when nothing was chosen yet.
                    if (bestIndex == -1) {
                        bestIndex = i;
                    }
                }
            }
        }
        // bestIndex stays -1 only when no batch ad is ready during this pass, in which case
        // nothing is shown.
        if (bestIndex >= 0) {
            batch.get(bestIndex).show(activity);
            return true;
        }
        return false;
    }
}
