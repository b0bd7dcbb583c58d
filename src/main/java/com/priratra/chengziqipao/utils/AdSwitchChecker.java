package com.priratra.chengziqipao.utils;

import android.content.Context;
import android.util.Log;

import com.priratra.chengziqipao.AdConfig;

/** The banner on/off switch: the welfare config's banner value. */
public final class AdSwitchChecker {
    private AdSwitchChecker() {
    }

    public static boolean canShowBanner(Context context, boolean log) {
        boolean on = AdConfig.isWelfareBannerAdEnabled();
        if (log) {
            Log.d("AdSwitchChecker", "横幅广告开关: " + on);
        }
        return on;
    }
}
