// Stand-in for the ad SDK's interstitial (com.anythink.interstitial.api.ATInterstitial): a load succeeds when the ad
// has a placement id, else fails through the listener; show calls show, then close. Every callback runs on the main
// thread and goes to the listener set at that time.
package com.anythink.interstitial.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATAdStatusInfo;
import com.anythink.core.api.AdError;

public class ATInterstitial {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final String placementId;
    private ATInterstitialListener listener;
    private ATAdInfo ready;

    public ATInterstitial(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(ATInterstitialListener listener) {
        this.listener = listener;
    }

    public void load() {
        main.post(() -> {
            if (placementId == null || placementId.isEmpty()) {
                ready = null;
                if (listener != null) listener.onInterstitialAdLoadFail(AdError.noPlacementId());
                return;
            }
            ready = ATAdInfo.loaded(placementId);
            if (listener != null) listener.onInterstitialAdLoaded();
        });
    }

    public boolean isAdReady() {
        return ready != null;
    }

    public ATAdStatusInfo checkAdStatus() {
        return new ATAdStatusInfo(ready);
    }

    public void show(Activity activity) {
        if (ready == null) return;
        ATAdInfo info = ready.shown();
        ready = null;
        main.post(() -> { if (listener != null) listener.onInterstitialAdShow(info); });
        main.post(() -> { if (listener != null) listener.onInterstitialAdClose(info); });
    }
}
