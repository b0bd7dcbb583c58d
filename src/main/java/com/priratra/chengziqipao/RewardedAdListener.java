/*
 * Receives events from the shared RewardVideoManager for one rewarded show started by
 * AdManagerImpl. Load and play failures show a short toast. A reward sets adManager.rewardGranted.
 * On close, onClosed runs first if it is set, and then either onRewarded runs when the flag is set
 * or a long toast asks the user to watch the whole video. Variant 0 and every other value behave
 * the same in each callback; they differ only in whether AdManagerImpl attaches onClosed.
 */
package com.priratra.chengziqipao;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import app.ads2.RewardVideoListener;

import kotlin.jvm.functions.Function0;

public final class RewardedAdListener implements RewardVideoListener {

    public final int variant;
    public final Activity activity;
    public final AdManagerImpl adManager;
    /**
     * Called only from onAdClosed, never from onAdRewarded, so the reward action waits until the
     * ad has closed.
     */
    public final Function0 onRewarded;
    // Runs on close, rewarded or not (showRewardedAd(onRewarded, onClosed)).
    public Function0 onClosed;

    public RewardedAdListener(Activity activity, AdManagerImpl adManagerImpl, Function0 function0, int i) {
        this.variant = i;
        this.activity = activity;
        this.adManager = adManagerImpl;
        this.onRewarded = function0;
    }

    @Override
    public final void onAdLoaded() {
        switch (this.variant) {
            case 0:
                Log.d("AdManager", "激励广告加载成功");
                return;
            default:
                Log.d("AdManager", "激励广告加载成功");
                return;
        }
    }

    @Override
    public final void onAdLoadFailed(String adUnit, String errorMsg) {
        switch (this.variant) {
            case 0:
                Log.e("AdManager", "激励广告加载失败：" + adUnit + ", " + errorMsg);
                // Duration 0 is Toast.LENGTH_SHORT.
                Toast.makeText(this.activity, "广告加载失败，请稍后再试", 0).show();
                return;
            default:
                Log.e("AdManager", "激励广告加载失败：" + adUnit + ", " + errorMsg);
                Toast.makeText(this.activity, "广告加载失败，请稍后再试", 0).show();
                return;
        }
    }

    @Override
    public final void onAdPlayEnd(String adUnit) {
        switch (this.variant) {
            case 0:
                Log.d("AdManager", "激励广告播放结束");
                return;
            default:
                Log.d("AdManager", "激励广告播放结束");
                return;
        }
    }

    @Override
    public final void onAdPlayStart(String adUnit) {
        switch (this.variant) {
            case 0:
                Log.d("AdManager", "激励广告开始播放");
                return;
            default:
                Log.d("AdManager", "激励广告开始播放");
                return;
        }
    }

    @Override
    public final void onAdPlayFailed(String adUnit, String errorCode, String errorMsg) {
        switch (this.variant) {
            case 0:
                Log.e("AdManager", "激励广告播放失败：" + errorCode + ", " + errorMsg);
                Toast.makeText(this.activity, "广告播放失败，请稍后再试", 0).show();
                return;
            default:
                Log.e("AdManager", "激励广告播放失败：" + errorCode + ", " + errorMsg);
                Toast.makeText(this.activity, "广告播放失败，请稍后再试", 0).show();
                return;
        }
    }

    @Override
    public final void onAdRewarded(String adUnit) {
        switch (this.variant) {
            case 0:
                Log.d("AdManager", "激励广告奖励已发放");
                // Writes the manager's shared flag, which the next show resets.
                this.adManager.rewardGranted = true;
                return;
            default:
                Log.d("AdManager", "激励广告奖励已发放");
                this.adManager.rewardGranted = true;
                return;
        }
    }

    @Override
    public final void onAdClosed(String adUnit) {
        // Runs before the reward decision, so a caller's close handler always precedes onRewarded.
        if (this.onClosed != null) {
            this.onClosed.invoke();
        }
        switch (this.variant) {
            case 0:
                Log.d("AdManager", "激励广告关闭");
                if (this.adManager.rewardGranted) {
                    this.onRewarded.invoke();
                    return;
                } else {
                    // Duration 1 is Toast.LENGTH_LONG. This runs when the ad closed before
                    // onAdRewarded fired.
                    Toast.makeText(this.activity, "需要完整观看激励视频才能收听", 1).show();
                    return;
                }
            default:
                Log.d("AdManager", "激励广告关闭");
                if (this.adManager.rewardGranted) {
                    this.onRewarded.invoke();
                    return;
                } else {
                    Toast.makeText(this.activity, "需要完整观看激励视频才能收听", 1).show();
                    return;
                }
        }
    }
}
