/*
 * Runs one of two upkeep jobs on the shared RewardVideoManager, picked by the mode given at
 * construction. Mode 0 reloads the single reward ad. When fewer than two batch ads are ready, mode
 * 0 also tops up the batch through loadBatch, using the first batch ad's Context and placement ID.
 * Any other mode clears the manager's retryTask and swaps the single ad for a fresh one through
 * loadSingle.
 */
package app.ads2;

import android.content.Context;
import android.util.Log;

import com.anythink.core.api.ATAdInfo;
import com.anythink.rewardvideo.api.ATRewardVideoAd;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;

public final class AdRetryTask implements Runnable {
    /**
     * 0 selects reload and top-up; any other value selects the idle replacement.
     */
    public final int mode;
    public final RewardVideoManager owner;

    public AdRetryTask(RewardVideoManager manager, int mode) {
        this.mode = mode;
        this.owner = manager;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                RewardVideoManager manager = this.owner;
                ArrayList list = manager.batchAds;
                if (manager.rewardAd != null) {
                    Log.i(RewardVideoManager.TAG, "延迟重新加载激励视频广告");
                    try {
                        // If load throws, the single ad is dropped, so isRewardReady then depends
                        // on the batch alone.
                        manager.rewardAd.load();
                    } catch (Exception e) {
                        Log.e(RewardVideoManager.TAG, "重新加载广告失败", e);
                        manager.rewardAd = null;
                    }
                }
                int readyCount = 0;
                if (list != null) {
                    Iterator it = list.iterator();
                    while (true) {
                        if (!it.hasNext()) {
                            break;
                        }
                        ATRewardVideoAd batchAd = (ATRewardVideoAd) it.next();
                        if (batchAd != null && batchAd.isAdReady()) {
                            readyCount++;
                        }
                    }
                }
                // Example: one batch ad that is not yet ready gives readyCount 0 and a top-up. A
                // null or empty list never tops up, because there is no first ad to read from.
                if (readyCount < 2 && list != null && !list.isEmpty()) {
                    Log.i(RewardVideoManager.TAG, "广告库存不足（就绪 " + readyCount + " 个），触发补充加载");
                    try {
                        ATRewardVideoAd firstAd = (ATRewardVideoAd) list.get(0);
                        if (firstAd != null) {
                            ATAdInfo topInfo = firstAd.checkAdStatus().getATTopAdInfo();
                            Context context = null;
                            if (topInfo != null && topInfo.getPlacementId() != null) {
                                try {
                                    // getContext is looked up by reflection on the first ad; if
                                    // that throws, context stays null and nothing is loaded.
                                    Method getContextMethod = ATRewardVideoAd.class.getDeclaredMethod("getContext", new Class[0]);
                                    getContextMethod.setAccessible(true);
                                    context = (Context) getContextMethod.invoke(firstAd, new Object[0]);
                                } catch (Exception reflectEx) {
                                    Log.w(RewardVideoManager.TAG, "获取广告上下文失败", reflectEx);
                                }
                                if (context != null) {
                                    manager.loadBatch(context, topInfo.getPlacementId());
                                    return;
                                }
                                return;
                            }
                            return;
                        }
                        return;
                    } catch (Exception e2) {
                        Log.e(RewardVideoManager.TAG, "补充加载广告失败", e2);
                        return;
                    }
                } else {
                    return;
                }
            default:
                RewardVideoManager idleManager = this.owner;
                // Cleared before any check, so the manager drops this task whichever branch
                // follows.
                idleManager.retryTask = null;
                // Needs a live single ad, an unpaused manager and the application Context stored
                // by loadSingle.
                if (idleManager.rewardAd != null && !idleManager.paused && idleManager.appContext != null) {
                    String placementIdRef = idleManager.placementId;
                    if (placementIdRef != null && !placementIdRef.isEmpty()) {
                        // Integer division: 1,500,000 ms since lastLoadTime logs 25 minutes.
                        Log.i(RewardVideoManager.TAG, "激励视频已闲置 " + ((System.currentTimeMillis() - idleManager.lastLoadTime) / 60000) + " 分钟（阈值20分钟），释放并重新加载");
                        // Detached and dropped before loadSingle. loadSingle returns early while
                        // loading is set, and in that case rewardAd stays null.
                        idleManager.rewardAd.setAdListener(null);
                        idleManager.rewardAd = null;
                        idleManager.loadSingle(idleManager.appContext, idleManager.placementId);
                        return;
                    }
                    return;
                }
                return;
        }
    }
}
