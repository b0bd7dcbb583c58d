package com.priratra.chengziqipao;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

// 广告管理接口
public interface AdManager {
    // 初始化广告
    void initialize(Object context);
    /**
     * Overload that also takes an AdIds; callers may use either form.
     */
    void initialize(Object context, AdIds config);

    // 显示激励视频广告
    void showRewardedAd(Function0<Unit> onReward);
    /**
     * Same as above, with a sourceKey identifying the caller.
     */
    void showRewardedAd(String sourceKey, Function0<Unit> onReward);
    /**
     * Same as the first form; onClosed runs when the ad closes, or at once when no ad is shown.
     */
    void showRewardedAd(Function0<Unit> onRewarded, Function0<Unit> onClosed);

    // 预加载激励视频广告
    void preload();

    // 显示横幅广告
    void showBannerAd(Object container);

    // 显示插屏广告
    void showInterstitialAd();

    // 获取按钮冷却时间
    int getButtonCooldown();

    // 销毁广告
    void destroy();
}
