package com.priratra.chengziqipao;

import android.app.Activity;

import com.priratra.chengziqipao.api.model.SystemInfoResponse;
import com.priratra.chengziqipao.utils.AdTriggerPoint;

import java.util.Map;

import app.ads2.AdSdkManager;
import app.ads2.SdkHolder;
import app.ads3.AdConfigUtil;

/**
 * Started with the main activity: loads the interstitial, and shows it on the pages that the user's ad
 * config names (InterstitialPositionManager).
 */
public final class InterstitialAdManager {
    private static InterstitialAdManager instance;
    private Activity activity;

    public static synchronized InterstitialAdManager getInstance() {
        if (instance == null) {
            instance = new InterstitialAdManager();
        }
        return instance;
    }

    public void start(Activity activity) {
        this.activity = activity;
        AdSdkManager sdk = SdkHolder.manager;
        String id = sdk.interstitialPlacementId;
        if (id == null || id.isEmpty()) {
            Map<String, String> map = AdConfigUtil.getInterstitialMap(activity);
            id = map == null || map.isEmpty() ? "" : map.values().iterator().next();
        }
        sdk.loadInterstitial(activity, id);
    }

    /** Shows the interstitial if the user's ad config has this page enabled; true when shown. */
    public boolean onPageShown(String pageCode) {
        SystemInfoResponse.UserAdConfig.InterstitialPositionConfig position =
                InterstitialPositionManager.getInstance().findPositionByCode(pageCode);
        if (activity == null || position == null || position.getEnabled() != 1) {
            return false;
        }
        return SdkHolder.manager.interstitialManager.showAd(activity, AdTriggerPoint.INTER_MAIN, false, 0, 0);
    }
}
