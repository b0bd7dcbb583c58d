// Stand-in for the ad SDK's banner (com.anythink.banner.api.ATBannerView), a plain View: a load succeeds when it has a
// placement id, else fails through the listener; a loaded banner reports its show when the view is visible then.
// Every callback runs on the main thread and goes to the listener set at that time.
package com.anythink.banner.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATAdStatusInfo;
import com.anythink.core.api.AdError;

public class ATBannerView extends View {
    private final Handler main = new Handler(Looper.getMainLooper());
    private String placementId;
    private ATBannerExListener listener;
    private ATAdInfo loaded;

    public ATBannerView(Context context) {
        super(context);
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    public void setBannerAdListener(ATBannerExListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        main.post(() -> {
            if (placementId == null || placementId.isEmpty()) {
                loaded = null;
                if (listener != null) listener.onBannerFailed(AdError.noPlacementId());
                return;
            }
            loaded = ATAdInfo.loaded(placementId);
            if (listener != null) listener.onBannerLoaded();
            ATAdInfo info = loaded.shown();
            main.post(() -> { if (listener != null && getVisibility() == VISIBLE) listener.onBannerShow(info); });
        });
    }

    public ATAdStatusInfo checkAdStatus() {
        return new ATAdStatusInfo(loaded);
    }
}
