// Stand-in for the ad SDK's rewarded video (com.anythink.rewardvideo.api.ATRewardVideoAd): a load succeeds when the
// ad has a placement id, else fails through the listener; show plays start, end, reward and close. Every callback
// runs on the main thread and goes to the listener set at that time.
package com.anythink.rewardvideo.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATAdStatusInfo;
import com.anythink.core.api.AdError;

public class ATRewardVideoAd {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Context context;
    private final String placementId;
    private ATRewardVideoListener listener;
    private ATAdInfo ready;

    public ATRewardVideoAd(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    private Context getContext() {
        return context;
    }

    public void setAdListener(ATRewardVideoListener listener) {
        this.listener = listener;
    }

    public void load() {
        main.post(() -> {
            if (placementId == null || placementId.isEmpty()) {
                ready = null;
                if (listener != null) listener.onRewardedVideoAdFailed(AdError.noPlacementId());
                return;
            }
            ready = ATAdInfo.loaded(placementId);
            if (listener != null) listener.onRewardedVideoAdLoaded();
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
        main.post(() -> { if (listener != null) listener.onRewardedVideoAdPlayStart(info); });
        main.post(() -> { if (listener != null) listener.onRewardedVideoAdPlayEnd(info); });
        main.post(() -> { if (listener != null) listener.onReward(info); });
        main.post(() -> { if (listener != null) listener.onRewardedVideoAdClosed(info); });
    }
}
