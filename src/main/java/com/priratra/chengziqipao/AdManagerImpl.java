/*
 * Implements AdManager on top of the process-wide SdkHolder.manager. Placement IDs come from the
 * AdIds given to initialize. Where the SDK manager's field is null or empty, the first value of
 * the matching AdConfigUtil placement map is used instead. Banner and interstitial display use the
 * stored context. Rewarded shows use AppContextHolder.activity. Each rewarded show clears
 * rewardGranted, installs a fresh RewardedAdListener on the shared RewardVideoManager and calls
 * showAd. The listener then reports back through rewardGranted and its callbacks, and the
 * two-callback overload passes its close callback along through pendingOnClosed.
 */
package com.priratra.chengziqipao;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.Toast;

import app.ads3.AdConfigUtil;

import app.ads2.AdSdkManager;
import app.ads2.RewardVideoListener;
import app.ads2.RewardVideoManager;
import app.ads2.SdkHolder;

import com.priratra.chengziqipao.utils.AdTriggerPoint;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.jvm.functions.Function0;

/**
 * Resolves placement IDs and drives the shared SdkHolder.manager ad SDK. RewardedAdListener reads
 * and writes rewardGranted across one show cycle.
 */
public final class AdManagerImpl implements AdManager {
    /**
     * Set by either initialize overload, or by preload from AppContextHolder when still null.
     * showBannerAd does nothing while it is null, and showInterstitialAd needs it to be an
     * Activity.
     */
    public Context context;
    /**
     * One flag shared by all rewarded shows. Each show sets it to false first,
     * RewardedAdListener.onAdRewarded sets it to true, and onAdClosed reads it to choose between
     * onRewarded and a toast.
     */
    public boolean rewardGranted;
    // The onClosed of showRewardedAd(onRewarded, onClosed), handed to the listener of a shown ad.
    private Function0 pendingOnClosed;

    @Override
    public final void destroy() {
        // Releases every ad through the SDK manager. The stored context and the placement IDs set
        // by initialize stay as they are.
        SdkHolder.manager.releaseAll();
        Log.d("AdManager", "广告管理器销毁");
    }

    @Override
    public final int getButtonCooldown() {
        // Reads "button_cooldown" from the "ad_config_prefs" preferences of the application
        // context. It yields 0 when that context is unset, when the key is missing, or when any
        // exception is thrown.
        try {
            Context context = AppContextHolder.context;
            if (context != null) {
                return context.getSharedPreferences("ad_config_prefs", 0).getInt("button_cooldown", 0);
            }
            return 0;
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    public final void initialize(Object obj, AdIds adConfig) {
        // The object must be a Context, or this cast throws ClassCastException.
        this.context = (Context) obj;
        AdSdkManager sdkManager = SdkHolder.manager;
        String bannerId = adConfig.bannerId;
        String interstitialId = adConfig.interstitialId;
        String rewardedId = adConfig.rewardedId;
        // Publishes the config globally as AdIds.instance before any ID is applied to the SDK
        // manager.
        AdIds.instance = adConfig;
        // An empty ID leaves the manager's current placement untouched, so a blank value never
        // clears one set earlier. The interstitial and rewarded checks below follow the same rule.
        if (bannerId.length() > 0) {
            sdkManager.bannerPlacementId = bannerId;
            Log.i("TakuSDKMgr", "动态设置 Banner ID: " + bannerId);
        }
        if (interstitialId.length() > 0) {
            sdkManager.interstitialPlacementId = interstitialId;
            Log.i("TakuSDKMgr", "动态设置 Interstitial ID: " + interstitialId);
        }
        if (rewardedId.length() > 0) {
            sdkManager.rewardedPlacementId = rewardedId;
            Log.i("TakuSDKMgr", "动态设置 Rewarded Video ID: " + rewardedId);
        }
        Log.d("AdManager", "广告管理器动态广告ID已设置");
        // Chooses the preload target: the rewarded ID just set, else the first value of the
        // configured rewarded map. A LinkedHashMap iterates in insertion order, so
        // {"a":"p1","b":"p2"} yields "p1".
        String str = sdkManager.rewardedPlacementId;
        if (str == null || str.length() == 0) {
            Context context = this.context;
            Map rewardedVideoMap3 = AdConfigUtil.getRewardedVideoMap(context);
            str = (rewardedVideoMap3 == null || rewardedVideoMap3.isEmpty()) ? "" : (String) ((LinkedHashMap) rewardedVideoMap3).values().iterator().next();
        }
        // With neither source giving an ID, nothing is loaded and initialize ends quietly.
        if (str == null || str.length() == 0) {
            return;
        }
        Context context2 = this.context;
        sdkManager.rewardManager.loadSingle(context2, str);
        Log.d("AdManager", "已预加载激励视频广告");
    }

    @Override
    public final void showBannerAd(Object obj) {
        Context context = this.context;
        if (context == null) {
            return;
        }
        AdSdkManager sdkManager = SdkHolder.manager;
        String str = sdkManager.bannerPlacementId;
        if (str == null || str.length() == 0) {
            // The banner map is loaded once into AdConfigUtil.bannerMap and reused on later calls,
            // so it is not re-read after the first banner.
            if (AdConfigUtil.bannerMap == null) {
                AdConfigUtil.bannerMap = AdConfigUtil.loadPlacementMap(context, "banner");
            }
            LinkedHashMap linkedHashMap = AdConfigUtil.bannerMap;
            str = (linkedHashMap == null || linkedHashMap.isEmpty()) ? "" : (String) linkedHashMap.values().iterator().next();
        }
        // The object must be a ViewGroup to host the banner. Unlike the rewarded paths, an empty
        // ID is still passed on here.
        sdkManager.createBannerAd(context, str, (ViewGroup) obj, AdTriggerPoint.BANNER_READ_BOTTOM);
    }

    @Override
    public final void showInterstitialAd() {
        Context context = this.context;
        // A context that is not an Activity, such as the application context picked up by preload,
        // makes this a no-op.
        Activity activity = context instanceof Activity ? (Activity) context : null;
        if (activity == null) {
            return;
        }
        AdSdkManager sdkManager = SdkHolder.manager;
        String str = sdkManager.interstitialPlacementId;
        if (str == null || str.length() == 0) {
            Map interstitialMap = AdConfigUtil.getInterstitialMap(activity);
            str = (interstitialMap == null || interstitialMap.isEmpty()) ? "" : (String) ((LinkedHashMap) interstitialMap).values().iterator().next();
        }
        sdkManager.loadInterstitial(activity, str);
        // Loads and then asks the interstitial manager to show at once under INTER_MAIN. Its
        // outcome is not checked here.
        sdkManager.interstitialManager.showAd(activity, AdTriggerPoint.INTER_MAIN, false, 0, 0);
    }

    /**
     * Only this overload calls initSdk. The overload taking AdIds sets IDs and preloads
     * without calling it.
     */
    @Override
    public final void initialize(Object obj) {
        this.context = (Context) obj;
        SdkHolder.manager.initSdk((Context) obj);
        Log.d("AdManager", "广告管理器初始化完成");
    }

    @Override
    public final void showRewardedAd(Function0 function0) {
        // Uses the foreground activity from AppContextHolder, not this.context, so a show still
        // works when initialize got an application context.
        Activity activity = AppContextHolder.activity;
        if (activity == null) {
            Log.e("AdManager", "当前Activity为空，无法显示广告");
            return;
        }
        // Cleared before every show so that a reward from an earlier ad cannot unlock this one's
        // callback.
        this.rewardGranted = false;
        AdSdkManager sdkManager = SdkHolder.manager;
        String str = sdkManager.rewardedPlacementId;
        if (str == null || str.length() == 0) {
            Map rewardedVideoMap = AdConfigUtil.getRewardedVideoMap(activity);
            str = (rewardedVideoMap == null || rewardedVideoMap.isEmpty()) ? "" : (String) ((LinkedHashMap) rewardedVideoMap).values().iterator().next();
        }
        if (str == null || str.length() == 0) {
            Log.e("AdManager", "激励广告位ID为空，无法显示广告");
            Toast.makeText(activity, "暂无可用广告，请稍后再试", 0).show();
            return;
        }
        // Variant 0 listener. It takes over pendingOnClosed so the close callback fires when the
        // ad actually closes.
        RewardedAdListener rewardedAdListener = new RewardedAdListener(activity, this, function0, 0);
        rewardedAdListener.onClosed = this.pendingOnClosed;
        RewardVideoManager rewardVideoManager = sdkManager.rewardManager;
        // Replaces any earlier listener on the shared manager, so only the latest show's callbacks
        // get events.
        rewardVideoManager.listener = rewardedAdListener;
        // On a successful show the field is cleared to mark that the listener now owns onClosed.
        // On failure it stays set, and showRewardedAd(onRewarded, onClosed) then runs onClosed
        // itself.
        if (rewardVideoManager.showAd(activity, AdTriggerPoint.REWARDED_MAIN, false, 0, 0)) {
            this.pendingOnClosed = null;
            return;
        }
        Log.w("AdManager", "广告未准备好，无法显示");
        Toast.makeText(activity, "暂无可用广告，请稍后再试", 0).show();
    }

    @Override
    public final void showRewardedAd(String str, Function0 function0) {
        Activity activity = AppContextHolder.activity;
        if (activity == null) {
            Log.e("AdManager", "当前Activity为空，无法显示广告");
            return;
        }
        this.rewardGranted = false;
        AdSdkManager sdkManager = SdkHolder.manager;
        String str2 = sdkManager.rewardedPlacementId;
        if (str2 == null || str2.length() == 0) {
            Map rewardedVideoMap = AdConfigUtil.getRewardedVideoMap(activity);
            str2 = (rewardedVideoMap == null || rewardedVideoMap.isEmpty()) ? "" : (String) ((LinkedHashMap) rewardedVideoMap).values().iterator().next();
        }
        if (str2 == null || str2.length() == 0) {
            Log.e("AdManager", "激励广告位ID为空，无法显示广告");
            Toast.makeText(activity, "暂无可用广告，请稍后再试", 0).show();
            return;
        }
        AdTriggerPoint adTriggerPoint;
        // Maps the caller's trigger name to its AdTriggerPoint. An unknown name such as
        // "REWARDED_X" falls back to REWARDED_MAIN.
        switch (str) {
            case "REWARDED_READER_OPEN":
                adTriggerPoint = AdTriggerPoint.REWARDED_READER_OPEN;
                break;
            case "REWARDED_MAIN":
                adTriggerPoint = AdTriggerPoint.REWARDED_MAIN;
                break;
            case "REWARDED_LISTEN":
                adTriggerPoint = AdTriggerPoint.REWARDED_LISTEN;
                break;
            case "REWARDED_READER":
                adTriggerPoint = AdTriggerPoint.REWARDED_READER;
                break;
            case "REWARDED_OUT":
                adTriggerPoint = AdTriggerPoint.REWARDED_OUT;
                break;
            case "REWARDED_LISTEN_DETAIL":
                adTriggerPoint = AdTriggerPoint.REWARDED_LISTEN_DETAIL;
                break;
            default:
                adTriggerPoint = AdTriggerPoint.REWARDED_MAIN;
                break;
        }
        // Variant 1 listener with no close callback attached. pendingOnClosed is neither read nor
        // cleared on this path.
        RewardVideoListener rewardedAdListener = new RewardedAdListener(activity, this, function0, 1);
        RewardVideoManager rewardVideoManager = sdkManager.rewardManager;
        rewardVideoManager.listener = rewardedAdListener;
        if (rewardVideoManager.showAd(activity, adTriggerPoint, false, 0, 0)) {
            return;
        }
        Log.w("AdManager", "广告未准备好，无法显示");
        Toast.makeText(activity, "暂无可用广告，请稍后再试", 0).show();
    }

    @Override
    public final void showRewardedAd(Function0 onRewarded, Function0 onClosed) {
        // The show below returns early when there is no activity, no placement ID, or no ready ad.
        // In those cases the field is still set, so onClosed runs right here. After a successful
        // show the field is null, and RewardedAdListener runs onClosed when the ad closes.
        this.pendingOnClosed = onClosed;
        showRewardedAd(onRewarded);
        if (this.pendingOnClosed != null) {
            this.pendingOnClosed = null;
            onClosed.invoke();
        }
    }

    /**
     * Loads the rewarded video (the server's id, else the first configured one) ahead of its first
     * show, in the app context when initialize has not run.
     */
    @Override
    public final void preload() {
        if (this.context == null) {
            this.context = AppContextHolder.context;
        }
        AdSdkManager sdkManager = SdkHolder.manager;
        String str = sdkManager.rewardedPlacementId;
        if ((str == null || str.length() == 0) && this.context != null) {
            Map rewardedVideoMap = AdConfigUtil.getRewardedVideoMap(this.context);
            str = (rewardedVideoMap == null || rewardedVideoMap.isEmpty()) ? "" : (String) ((LinkedHashMap) rewardedVideoMap).values().iterator().next();
        }
        if (str == null || str.length() == 0) {
            return;
        }
        // When context was still null and a server ID is set, the preload is made with whatever
        // context is held at this point.
        sdkManager.rewardManager.preload(this.context, str);
    }
}
