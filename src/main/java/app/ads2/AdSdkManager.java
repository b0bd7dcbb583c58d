/*
 * Initialises the ad SDK and drives banner, interstitial and reward-ad loading through shared
 * holder objects. The constructor binds the process-wide reward and interstitial managers and the
 * banner holder, and creates the logger factory and DNS resolver singletons. initSdk must run
 * before ads load. A later initSdk call with a different AppID first runs releaseAll, which
 * detaches every listener, empties the batch lists, and resets the loading flags and
 * initialisation state. The remaining methods read or change state kept in those shared managers.
 */
package app.ads2;

import android.content.Context;
import android.content.ContextWrapper;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.ads3.AdConfigUtil;

import com.anythink.banner.api.ATBannerView;
import com.anythink.core.api.ATSDK;
import com.anythink.interstitial.api.ATInterstitial;
import com.anythink.rewardvideo.api.ATRewardVideoAd;
import com.priratra.chengziqipao.VmsContext;
import com.priratra.chengziqipao.utils.AdSwitchChecker;
import com.priratra.chengziqipao.utils.AdTriggerPoint;
import com.priratra.chengziqipao.utils.Tools;

import java.util.ArrayList;
import java.util.Iterator;

public final class AdSdkManager {
    public boolean initialized = false;
    public String appId = "";
    /**
     * Generated once per instance; the reward reports read it through SdkHolder.manager, so all
     * their events carry the same session ID.
     */
    public final String sessionId;
    public String bannerPlacementId;
    public String interstitialPlacementId;
    public String rewardedPlacementId;
    public final RewardVideoManager rewardManager;
    public final InterstitialAdHolder interstitialManager;
    public final SdkLoggerFactory loggerFactory;
    public final BannerHolder bannerManager;
    public final DnsResolver dnsResolver;

    public AdSdkManager() {
        this.sessionId = Tools.generateGroupId();
        this.bannerPlacementId = "";
        this.interstitialPlacementId = "";
        this.rewardedPlacementId = "";
        this.rewardManager = RewardVideoManagerHolder.instance;
        this.interstitialManager = InterstitialHolder.instance;
        SdkLoggerFactory factory;
        // Creates the singleton on first use only; the class lock keeps two constructors from each
        // building one.
        synchronized (SdkLoggerFactory.class) {
            if (SdkLoggerFactory.instance == null) {
                SdkLoggerFactory.instance = new SdkLoggerFactory();
            }
            factory = SdkLoggerFactory.instance;
        }
        this.loggerFactory = factory;
        this.bannerManager = BannerHolder.instance;
        DnsResolver resolver;
        synchronized (DnsResolver.class) {
            if (DnsResolver.instance == null) {
                DnsResolver.instance = new DnsResolver();
            }
            resolver = DnsResolver.instance;
        }
        this.dnsResolver = resolver;
    }

    // ==================== 初始化 ====================

    public final void initSdk(Context context) {
        // context must be non-null: it is dereferenced here, outside the try, so a null throws to
        // the caller.
        Log.i("TakuSDKMgr", ">>> [initSDK] 被调用，Context: " + context.getClass().getSimpleName());
        try {
            String appId = AdConfigUtil.getAppId(context);
            String appKey = AdConfigUtil.getAppKey(context);
            // Example: already initialised with AppID A, a call with A or with an empty AppID
            // returns here. AppID B releases everything and initialises again with B.
            if (this.initialized) {
                if (TextUtils.isEmpty(appId) || appId.equals(this.appId)) {
                    Log.d("TakuSDKMgr", "SDK 已初始化，AppID 未变化，跳过");
                    return;
                }
                Log.w("TakuSDKMgr", ">>> AppID 已变更 (旧=" + this.appId + ", 新=" + appId + ")，销毁旧 SDK 并重新初始化");
                releaseAll();
            }
            ATSDK.setNetworkLogDebug(true);
            ATSDK.init(context, appId, appKey);
            // Set only after ATSDK.init returns. If anything above throws, the exception is logged
            // and the flag keeps its previous value, which is false after a releaseAll.
            this.initialized = true;
            this.appId = appId;
            Log.i("TakuSDKMgr", ">>> ATSDK 初始化完成：AppID=" + appId);
        } catch (Exception e) {
            Log.e("TakuSDKMgr", "SDK 初始化异常", e);
        }
    }


    // ==================== 横幅广告 ----------------------------------------


    public final ATBannerView createBannerAd(Context context, String placementId, ViewGroup adContainer, AdTriggerPoint triggerPoint) {
        BannerHolder banner = this.bannerManager;
        // With the banner switch off, nothing is released or created and null is returned, so
        // callers must handle a null view.
        boolean bannerShow = AdSwitchChecker.canShowBanner(context, true);
        if (!bannerShow) {
            Log.w("TakuBanner", "横幅广告开关已关闭");
            return null;
        }

        // A banner from an earlier call is detached and taken out of its container first.
        banner.release();
        banner.adSource = Tools.generateGroupId();
        banner.triggerPoint = triggerPoint;

        banner.bannerView = new ATBannerView(context);
        // Starts hidden; this method never makes it visible.
        banner.bannerView.setVisibility(android.view.View.GONE);
        banner.bannerView.setPlacementId(placementId);

        // -1 and the Context are handed to the listener; the view is attached to adContainer
        // before loadAd is called.
        banner.bannerView.setBannerAdListener(new BannerAdListener(banner, -1, context));

        // Full width, content height.
        ViewGroup.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        adContainer.addView(banner.bannerView, params);

        banner.bannerView.loadAd();
        Log.i("TakuBanner", "横幅广告开始加载（传统模式）");

        return banner.bannerView;
    }

    /**
     * Listeners are detached before references are dropped, so the released ads no longer call
     * back into these managers.
     */
    public final void releaseAll() {
        Log.i("TakuSDKMgr", ">>> 释放所有广告资源");

        RewardVideoManager rewardMgr = this.rewardManager;
        ArrayList<ATRewardVideoAd> rewardBatch = rewardMgr.batchAds;
        ATRewardVideoAd singleAd = rewardMgr.rewardAd;
        if (singleAd != null) {
            singleAd.setAdListener(null);
            rewardMgr.rewardAd = null;
        }
        if (rewardBatch != null) {
            Iterator it = rewardBatch.iterator();
            while (it.hasNext()) {
                ATRewardVideoAd ad = (ATRewardVideoAd) it.next();
                if (ad != null) {
                    ad.setAdListener(null);
                }
            }
            // The three batch lists are cleared together because they are indexed alike; clearing
            // only one would misalign ad, loaded flag and eCPM.
            rewardBatch.clear();
            rewardMgr.batchLoaded.clear();
            rewardMgr.batchEcpms.clear();
        }
        // Reset so the next loadSingle is not skipped because of a stale loading flag.
        rewardMgr.loading = false;
        rewardMgr.listener = null;

        InterstitialAdHolder interMgr = this.interstitialManager;
        ArrayList<ATInterstitial> interBatch = interMgr.batchAds;
        ATInterstitial interSingle = interMgr.singleAd;
        if (interSingle != null) {
            interSingle.setAdListener(null);
            interMgr.singleAd = null;
        }
        if (interBatch != null) {
            Iterator it2 = interBatch.iterator();
            while (it2.hasNext()) {
                ATInterstitial ad2 = (ATInterstitial) it2.next();
                if (ad2 != null) {
                    ad2.setAdListener(null);
                }
            }
            interBatch.clear();
            interMgr.loadedFlags.clear();
            interMgr.ecpmList.clear();
        }
        // Likewise for loadInterstitial, which returns early while loading is set.
        interMgr.loading = false;
        interMgr.showing = false;
        interMgr.callback = null;

        BannerHolder bannerMgr = this.bannerManager;
        bannerMgr.release();
        bannerMgr.placementId = null;

        // Cleared so that a following initSdk initialises again, even with the same AppID.
        this.initialized = false;
        this.appId = "";

        Log.i("TakuSDKMgr", ">>> 所有资源已释放");
    }

    /**
     * True when any batch ad is ready; otherwise true only when the single ad exists and is ready.
     */
    public final boolean isRewardReady() {
        RewardVideoManager manager = this.rewardManager;
        if (!manager.hasReadyAd()) {
            if (!(manager.rewardAd != null && manager.rewardAd.isAdReady())) {
                return false;
            }
        }
        return true;
    }

    public final void loadInterstitial(ContextWrapper activity, String placementId) {
        InterstitialAdHolder holder = this.interstitialManager;
        if (holder.loading) {
            Log.d("TakuInterstitial", "广告正在加载中，跳过本次请求");
            return;
        }
        // Loads when there is no ad, the ad is not ready, or allowFallback is set. An existing
        // ATInterstitial is reused and only gets a new listener and a fresh adSource.
        if (holder.singleAd == null || !holder.singleAd.isAdReady() || holder.allowFallback) {
            // Set before load and not cleared in this method, so later calls skip until something
            // else resets it.
            holder.loading = true;
            holder.adSource = Tools.generateGroupId();
            if (holder.singleAd == null) {
                holder.singleAd = new ATInterstitial(activity, placementId);
            }
            holder.singleAd.setAdListener(new VmsContext(holder, 2));
            holder.singleAd.load();
            return;
        }
        Log.d("TakuInterstitial", "广告已 Ready，跳过加载");
    }
}
