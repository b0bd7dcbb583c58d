package app.ads2;

import android.view.ViewGroup;

import com.anythink.banner.api.ATBannerView;
import com.priratra.chengziqipao.utils.AdTriggerPoint;

import java.util.ArrayList;

/**
 * Banner state: the single banner view, the batch lists (parallel, indexed alike), the report context
 * of the last show and the app's callback.
 */
public final class BannerHolder {
    public static final BannerHolder instance = new BannerHolder();
    public final ArrayList<ATBannerView> bannerViews = new ArrayList<>();
    public final ArrayList<Boolean> loadedFlags = new ArrayList<>();
    public final ArrayList<Double> ecpmList = new ArrayList<>();
    public ATBannerView bannerView;
    public String placementId;
    public AdEventListener callback;
    public String adSource;
    public AdTriggerPoint triggerPoint;
    public String networkName = "";
    public double ecpm;
    public boolean clicked;

    /** Detaches and removes every banner view. */
    public void release() {
        if (bannerView != null) {
            bannerViews.add(bannerView);
            bannerView = null;
        }
        for (ATBannerView view : bannerViews) {
            view.setBannerAdListener(null);
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
        }
        bannerViews.clear();
        loadedFlags.clear();
        ecpmList.clear();
        callback = null;
    }
}
