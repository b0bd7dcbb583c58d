/*
 * Forwards one batch rewarded video's SDK events to the owning RewardVideoManager. It records the
 * slot's loaded state and eCPM in owner.batchLoaded and owner.batchEcpms. It sends the show,
 * click, skip and close reports through RewardVideoManager's static methods, and passes each event
 * on to owner.listener when one is set. Play start clears the rewarded flag and onReward sets it.
 * On close the flag picks a close or skip report, and the slot's ad is loaded again.
 */
package app.ads2;

import android.util.Log;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.rewardvideo.api.ATRewardVideoAd;
import com.anythink.rewardvideo.api.ATRewardVideoListener;

import java.util.ArrayList;

/** 激励视频广告监听器 */
public final class RewardVideoAdListener implements ATRewardVideoListener {

    public final RewardVideoManager owner;
    public final int index;
    public final ATRewardVideoAd ad;
    /**
     * A one-element array, so the flag written here is the same value that any other holder of
     * this array reads.
     */
    public final boolean[] rewarded;

    public RewardVideoAdListener(RewardVideoManager owner, int index, ATRewardVideoAd ad, boolean[] rewarded) {
        this.owner = owner; this.index = index; this.ad = ad; this.rewarded = rewarded;
    }

    @Override
    public void onReward(ATAdInfo atAdInfo) {
        Log.i("TakuRewardVideo", "新广告 " + index + " 奖励发放");
        // Every callback except click clears owner.loading.
        owner.loading = false;
        rewarded[0] = true;
        if (owner.listener != null) owner.listener.onAdRewarded(atAdInfo.getPlacementId());
    }

    @Override
    public void onRewardedVideoAdPlayEnd(ATAdInfo atAdInfo) {
        Log.i("TakuRewardVideo", "新广告 " + index + " 播放结束");
        owner.loading = false;
        if (owner.listener != null) owner.listener.onAdPlayEnd(atAdInfo.getPlacementId());
    }

    @Override
    public void onRewardedVideoAdPlayFailed(AdError adError, ATAdInfo atAdInfo) {
        Log.e("TakuRewardVideo", "新广告 " + index + " 播放失败");
        owner.loading = false;
        // A playback failure is reported as a skip before the listener hears of it.
        RewardVideoManager.reportSkip(owner, atAdInfo);
        if (owner.listener != null)
            owner.listener.onAdPlayFailed(atAdInfo.getPlacementId(), adError.getCode() + "", adError.getFullErrorInfo());
    }

    @Override
    public void onRewardedVideoAdLoaded() {
        Log.i("TakuRewardVideo", "新广告 " + index + " 加载成功");
        java.util.ArrayList<Double> ecpms = owner.batchEcpms;
        java.util.ArrayList<Boolean> loaded = owner.batchLoaded;
        // Writes are guarded only against indexes past the end of the list.
        if (index < loaded.size()) loaded.set(index, true);
        // The eCPM lookup is wrapped so a failure in checkAdStatus still leaves the slot marked
        // loaded and still reaches onAdLoaded.
        try {
            com.anythink.core.api.ATAdInfo ti = ad.checkAdStatus().getATTopAdInfo();
            if (ti != null) {
                double ecpm = ti.getEcpm();
                if (index < ecpms.size()) ecpms.set(index, ecpm);
                Log.d("TakuRewardVideo", "广告 " + index + " eCPM: " + ecpm);
            }
        } catch (Exception e) { Log.w("TakuRewardVideo", "获取广告 " + index + " eCPM 失败", e); }
        owner.loading = false;
        if (owner.listener != null) owner.listener.onAdLoaded();
    }

    @Override
    public void onRewardedVideoAdFailed(AdError adError) {
        Log.e("TakuRewardVideo", "新广告 " + index + " 加载失败：" + adError.getFullErrorInfo());
        ArrayList<Boolean> loaded = owner.batchLoaded;
        if (index < loaded.size()) loaded.set(index, false);
        owner.loading = false;
        if (owner.listener != null)
            owner.listener.onAdLoadFailed(adError.getCode() + "", adError.getFullErrorInfo());
    }

    @Override
    public void onRewardedVideoAdPlayStart(ATAdInfo atAdInfo) {
        Log.i("TakuRewardVideo", "新广告 " + index + " 开始播放");
        RewardVideoManager.reportShow(owner, atAdInfo);
        // The flag is cleared only after the show report is sent, so each play starts unrewarded.
        rewarded[0] = false;
        owner.loading = false;
        if (owner.listener != null) owner.listener.onAdPlayStart(atAdInfo.getPlacementId());
    }

    @Override
    public void onRewardedVideoAdPlayClicked(ATAdInfo atAdInfo) {
        Log.i("TakuRewardVideo", "新广告 " + index + " 被点击");
        RewardVideoManager.reportClick(owner, atAdInfo);
    }

    @Override
    public void onRewardedVideoAdClosed(ATAdInfo atAdInfo) {
        Log.i("TakuRewardVideo", "新广告 " + index + " 被关闭");
        java.util.ArrayList<ATRewardVideoAd> batch = owner.batchAds;
        owner.loading = false;
        // Example: the user closes before onReward fires, so rewarded[0] is still false and a skip
        // is reported. After a reward, a close is reported instead.
        if (!rewarded[0]) RewardVideoManager.reportSkip(owner, atAdInfo);
        else RewardVideoManager.reportClose(owner, atAdInfo);
        // The slot's ad is taken from owner.batchAds, not from this listener's ad field. It is
        // reloaded before onAdClosed so the slot can become ready again.
        if (index < batch.size() && batch.get(index) != null)
            batch.get(index).load();
        if (owner.listener != null) owner.listener.onAdClosed(atAdInfo.getPlacementId());
    }
}
