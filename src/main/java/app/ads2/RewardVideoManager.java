/*
 * Keeps two kinds of reward video ads for one placement: a single ad loaded by loadSingle, and a
 * batch that loadBatch never grows past two ads. The batch is held in three lists that share one
 * index per ad. showAd prefers the ready batch ad with the highest eCPM and falls back to the
 * single ad. The static report methods send close, skip, show and click events to
 * AdBehaviorReporter. Each report combines the ad's info with manager state: group ID, trigger
 * point, scene values, and the eCPM and network name captured by reportShow.
 */
package app.ads2;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import app.ads.AdEventRouter;

import com.anythink.core.api.ATAdInfo;
import com.anythink.rewardvideo.api.ATRewardVideoAd;
import com.priratra.chengziqipao.AdBehaviorReporter;
import com.priratra.chengziqipao.AdComparator;
import com.priratra.chengziqipao.utils.AdTriggerPoint;
import com.priratra.chengziqipao.utils.Tools;

import java.util.ArrayList;
import java.util.Collections;

public final class RewardVideoManager {
    static final String TAG = "TakuRewardVideo";
    /**
     * batchAds, batchLoaded and batchEcpms are parallel: entry i of each describes the same ad, so
     * every add or remove must touch all three.
     */
    public final ArrayList batchAds = new ArrayList();
    public final ArrayList batchLoaded = new ArrayList();
    /**
     * Guards loadSingle only; it is set there and not cleared in this class.
     */
    public boolean loading = false;
    public long lastLoadTime = 0;
    /**
     * When true, AdRetryTask's idle path leaves the single ad alone.
     */
    public boolean paused = false;

    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public RewardVideoListener listener;

    /**
     * reportFlag, sceneType and sceneIndex are set by showAd and passed unchanged in every report.
     */
    public boolean reportFlag;
    public int sceneType;
    public int sceneIndex;


    /**
     * Taken from the shown ad by reportShow and reused by later close, skip and click reports.
     */
    public double ecpm = 0;
    public String networkName = "";
    public boolean shown = false;

    /**
     * Application Context kept by loadSingle, so AdRetryTask can reload without the Activity.
     */
    public Context appContext;
    public String placementId;
    /**
     * Regenerated by each loadSingle, and by each loadBatch that gets past its early returns.
     */
    public String groupId;
    public AdRetryTask retryTask;
    public AdTriggerPoint triggerPoint;
    public final ArrayList batchEcpms = new ArrayList();
    public ATRewardVideoAd rewardAd;

    public static void reportClose(RewardVideoManager manager, ATAdInfo ad) {
        try {
            // Exceptions from any step, including a null ad, are logged and swallowed, so a failed
            // report never reaches the caller.
            String sessionId = SdkHolder.manager.sessionId;
            String groupId = manager.groupId;
            String requestId = ad.getRequestId();
            String placementId = ad.getPlacementId();
            String networkName = manager.networkName;
            double ecpm = manager.ecpm;
            AdTriggerPoint triggerPoint = manager.triggerPoint;
            String triggerPointValue = "";
            if (triggerPoint != null) {
                triggerPointValue = triggerPoint.getValue();
            }
            // Event code 4. All four reports pass the same arguments in the same order and differ
            // only in this code.
            AdBehaviorReporter.reportAdBehavior(1, 4, sessionId, groupId, requestId, placementId, networkName, ecpm, triggerPointValue, manager.reportFlag, manager.sceneType, manager.sceneIndex, ad.getShowId());
        } catch (Exception e) {
            Log.w(TAG, "上报关闭失败", e);
        }
    }

    public static void reportSkip(RewardVideoManager manager, ATAdInfo ad) {
        try {
            String sessionId = SdkHolder.manager.sessionId;
            String groupId = manager.groupId;
            String requestId = ad.getRequestId();
            String placementId = ad.getPlacementId();
            String networkName = manager.networkName;
            double ecpm = manager.ecpm;
            AdTriggerPoint triggerPoint = manager.triggerPoint;
            String triggerPointValue = "";
            if (triggerPoint != null) {
                triggerPointValue = triggerPoint.getValue();
            }
            AdBehaviorReporter.reportAdBehavior(1, 3, sessionId, groupId, requestId, placementId, networkName, ecpm, triggerPointValue, manager.reportFlag, manager.sceneType, manager.sceneIndex, ad.getShowId());
        } catch (Exception e) {
            Log.w(TAG, "上报跳过失败", e);
        }
    }

    public static void reportShow(RewardVideoManager manager, ATAdInfo ad) {
        try {
            String sessionId = SdkHolder.manager.sessionId;
            // Stored before reporting, so the close, skip and click reports for this show carry
            // the same values. A null network name becomes the string "null".
            manager.ecpm = ad.getEcpm();
            manager.networkName = ad.getNetworkName() + "";
            String groupId = manager.groupId;
            String requestId = ad.getRequestId();
            String placementId = ad.getPlacementId();
            String networkName = manager.networkName;
            double ecpm = manager.ecpm;
            AdTriggerPoint triggerPoint = manager.triggerPoint;
            String triggerPointValue = "";
            if (triggerPoint != null) {
                triggerPointValue = triggerPoint.getValue();
            }
            AdBehaviorReporter.reportAdBehavior(1, 1, sessionId, groupId, requestId, placementId, networkName, ecpm, triggerPointValue, manager.reportFlag, manager.sceneType, manager.sceneIndex, ad.getShowId());
            Handler handler = new Handler(Looper.getMainLooper());
            // A second report is posted to the main looper 50 ms after the first, with the same
            // session ID and ad.
            handler.postDelayed(new DelayedShowReporter(manager, sessionId, ad, 2), 50);
            Log.i(TAG, "REQUEST 上报完成，SHOW 延迟 50ms 上报");
        } catch (Exception e) {
            Log.w(TAG, "上报展示失败", e);
        }
    }

    public static void reportClick(RewardVideoManager manager, ATAdInfo ad) {
        try {
            String sessionId = SdkHolder.manager.sessionId;
            String groupId = manager.groupId;
            String requestId = ad.getRequestId();
            String placementId = ad.getPlacementId();
            String networkName = manager.networkName;
            double ecpm = manager.ecpm;
            AdTriggerPoint triggerPoint = manager.triggerPoint;
            String triggerPointValue = "";
            if (triggerPoint != null) {
                triggerPointValue = triggerPoint.getValue();
            }
            AdBehaviorReporter.reportAdBehavior(1, 5, sessionId, groupId, requestId, placementId, networkName, ecpm, triggerPointValue, manager.reportFlag, manager.sceneType, manager.sceneIndex, ad.getShowId());
        } catch (Exception e) {
            Log.w(TAG, "上报点击失败", e);
        }
    }

    /**
     * False for a null or empty batch; otherwise true as soon as one non-null entry is ready.
     */
    public final boolean hasReadyAd() {
        if (this.batchAds == null || this.batchAds.isEmpty()) return false;
        for (Object obj : this.batchAds) {
            ATRewardVideoAd ad = (ATRewardVideoAd) obj;
            if (ad != null && ad.isAdReady()) return true;
        }
        return false;
    }

    public final void loadBatch(Context context, String placementId) {
        Log.i(TAG, "开始批量加载激励视频广告");
        if (this.batchAds != null && this.batchAds.size() >= 2) {
            Log.d(TAG, "广告列表已达最大容量，跳过本次批量加载");
            return;
        }
        int readyCount = 0;
        if (this.batchAds != null) {
            for (Object obj : this.batchAds) {
                ATRewardVideoAd ad = (ATRewardVideoAd) obj;
                if (ad != null && ad.isAdReady()) {
                    readyCount = readyCount + 1;
                }
            }
        }
        // A single ready ad is enough to skip loading, as is a batch already holding two ads.
        if (readyCount >= 1) {
            Log.d(TAG, "已有足够广告就绪（" + readyCount + "个），跳过本次批量加载");
            return;
        }
        this.groupId = Tools.generateGroupId();
        // Example: no ready ads and one entry gives min(1, 1) = 1, and an empty batch gives min(1,
        // 2) = 1, so each call adds at most one ad.
        int neededCount = Math.min(1 - readyCount, 2 - (this.batchAds != null ? this.batchAds.size() : 0));
        Log.i(TAG, "需要加载 " + neededCount + " 个新广告（已有 " + (this.batchAds != null ? this.batchAds.size() : 0) + " 个，就绪 " + readyCount + " 个）");
        for (int i = 0; i < neededCount; i++) {
            try {
                ATRewardVideoAd ad = new ATRewardVideoAd(context, placementId);
                // This is the position the ad will take once added. Its listener gets this index
                // and its own one-element reward flag.
                int adIndex = this.batchAds.size();
                boolean[] rewardGranted = {false};
                ad.setAdListener(new RewardVideoAdListener(this, adIndex, ad, rewardGranted));
                // load runs before the three adds, so an exception from construction or load skips
                // them all and the lists stay aligned.
                ad.load();
                this.batchAds.add(ad);
                this.batchLoaded.add(false);
                this.batchEcpms.add(0d);
            } catch (Exception e) {
                Log.e(TAG, "创建新广告失败", e);
            }
        }
        // Pruning: each index becomes an EcpmEntry, with eCPM 0 when batchEcpms is shorter. After
        // sorting with AdComparator(7), the first min(1, size - 2) entries are removed from all
        // three lists and their listeners detached.
        if (this.batchAds.size() > 2) {
            int idx = 0;
            ArrayList entries = new ArrayList();
            while (idx < this.batchAds.size()) {
                double ecpm = 0;
                if (idx < this.batchEcpms.size()) {
                    ecpm = (Double) this.batchEcpms.get(idx);
                }
                EcpmEntry entry = new EcpmEntry();
                entry.index = idx;
                entry.ecpm = ecpm;
                entries.add(entry);
                idx = idx + 1;
            }
            Collections.sort(entries, new AdComparator(7));
            int removeCount = Math.min(1, entries.size() - 2);
            for (int i = 0; i < removeCount; i++) {
                EcpmEntry entry = (EcpmEntry) entries.get(i);
                int originalIndex = entry.index;
                if (originalIndex < this.batchAds.size()) {
                    ATRewardVideoAd removeAd = (ATRewardVideoAd) this.batchAds.get(originalIndex);
                    if (removeAd != null) {
                        removeAd.setAdListener(null);
                    }
                    // remove(int) removes by position. The bound checks below skip lists that are
                    // already shorter than this index.
                    this.batchAds.remove(originalIndex);
                    if (originalIndex < this.batchLoaded.size()) {
                        this.batchLoaded.remove(originalIndex);
                    }
                    if (originalIndex < this.batchEcpms.size()) {
                        this.batchEcpms.remove(originalIndex);
                    }
                }
            }
        }
    }

    public final void loadSingle(Context context, String placementId) {
        if (this.loading) {
            Log.d(TAG, "广告正在加载中，跳过本次请求");
            return;
        }
        this.loading = true;
        // Only the application Context is kept; a null context leaves this null, which makes
        // AdRetryTask's idle path skip.
        this.appContext = context != null ? context.getApplicationContext() : null;
        this.placementId = placementId;
        this.groupId = Tools.generateGroupId();
        // A new ad is always built; an existing one is first detached so it stops calling the old
        // listener.
        if (this.rewardAd == null) {
            this.rewardAd = new ATRewardVideoAd(context, placementId);
        } else {
            this.rewardAd.setAdListener(null);
            this.rewardAd = new ATRewardVideoAd(context, placementId);
        }
        boolean[] rewardGranted = {false};
        // Each load gets a fresh reward flag, shared only with its new listener.
        this.rewardAd.setAdListener(new AdEventRouter(this, rewardGranted));
        this.rewardAd.load();
    }

    /**
     * Loads the single ad and gives the batch its first entry, which the delayed top-up (AdRetryTask)
     * takes its Context and placement ID from.
     */
    public final void preload(Context context, String placementId) {
        // Both loads assign groupId. loadBatch runs second, so its ID replaces the single load's
        // ID whenever it gets past its early returns.
        loadSingle(context, placementId);
        loadBatch(context, placementId);
    }

    public final boolean showAd(Activity activity, AdTriggerPoint triggerPoint, boolean isFirstReq, int modelId, int operatorId) {
        boolean netReady;
        // Stored before the network check, so even a refused show leaves these values for the next
        // reports.
        this.triggerPoint = triggerPoint;
        this.reportFlag = isFirstReq;
        this.sceneType = modelId;
        this.sceneIndex = operatorId;
        try {
            ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNet = cm != null ? cm.getActiveNetworkInfo() : null;
            // A missing ConnectivityManager, no active network, or an exception all count as
            // offline, and showAd then returns false without showing.
            netReady = activeNet != null && activeNet.isConnected();
        } catch (Exception netEx) {
            Log.w(TAG, "检查网络状态异常", netEx);
            netReady = false;
        }
        if (!netReady) {
            Log.w(TAG, "网络不可用，无法展示激励视频广告");
            return false;
        }
        if (hasReadyAd()) {
            Log.d(TAG, "使用批量广告方式展示");
            if (this.batchAds == null || this.batchAds.isEmpty()) {
                Log.w(TAG, "批量广告 List 未初始化或为空");
                return false;
            }
            this.triggerPoint = triggerPoint;
            this.reportFlag = isFirstReq;
            this.sceneType = modelId;
            this.sceneIndex = operatorId;
            // Starting at -1 lets any real eCPM, including 0, win. Example: a ready ad with no
            // info at index 0 and one with eCPM 2.0 at index 1. Index 0 is taken first while
            // maxEcpm stays -1, then 2.0 > -1 moves bestIndex to 1.
            double maxEcpm = -1;
            int bestIndex = -1;
            for (int i = 0; i < this.batchAds.size(); i++) {
                ATRewardVideoAd ad = (ATRewardVideoAd) this.batchAds.get(i);
                if (ad != null && ad.isAdReady()) {
                    try {
                        ATAdInfo info = ad.checkAdStatus().getATTopAdInfo();
                        if (info != null) {
                            double currentEcpm = info.getEcpm();
                            if (currentEcpm > maxEcpm) {
                                bestIndex = i;
                                maxEcpm = currentEcpm;
                            }
                        } else if (bestIndex == -1) {
                            bestIndex = i;
                        }
                    } catch (Exception e) {
                        if (bestIndex == -1) {
                            bestIndex = i;
                        }
                    }
                }
            }
            if (bestIndex >= 0) {
                ATRewardVideoAd bestAd = (ATRewardVideoAd) this.batchAds.get(bestIndex);
                // True means show was called on the ad, not that the ad was displayed.
                bestAd.show(activity);
                return true;
            }
            return false;
        } else if (this.rewardAd == null || !this.rewardAd.isAdReady()) {
            Log.w(TAG, "没有可用的激励视频广告");
            return false;
        } else {
            Log.d(TAG, "使用单广告方式展示");
            this.rewardAd.show(activity);
            return true;
        }
    }
}
