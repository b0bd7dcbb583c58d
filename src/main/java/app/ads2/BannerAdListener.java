/*
 * Handles the ad SDK's callbacks for one banner, either the holder's single banner or one slot of
 * its batch, and keeps the shared BannerHolder in step with them. Load results set the slot's
 * loaded flag and eCPM and decide visibility from AdSwitchChecker. A show sends a REQUEST report
 * at once and hands a SHOW report to DelayedShowReporter 50 ms later on the main thread. A click
 * is reported once per show through the holder's clicked flag. Every listener built on the same
 * holder shares its ecpm, networkName, clicked and callback fields.
 */
package app.ads2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import com.anythink.banner.api.ATBannerExListener;
import com.anythink.banner.api.ATBannerView;
import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATNetworkConfirmInfo;
import com.anythink.core.api.AdError;
import com.priratra.chengziqipao.AdBehaviorReporter;
import com.priratra.chengziqipao.AdIds;
import com.priratra.chengziqipao.utils.AdSwitchChecker;

/**
 * 横幅广告监听器
 */
public final class BannerAdListener implements ATBannerExListener {

    public final BannerHolder holder;
    /**
     * A negative index marks the single banner, which uses bannerView; index 0 and up picks a
     * slot in the holder's batch lists.
     */
    public final int index;
    public final Context context;

    public BannerAdListener(BannerHolder holder, int index, Context context) {
        this.holder = holder;
        this.index = index;
        this.context = context;
    }

    @Override
    public void onBannerLoaded() {
        // The tag is empty for the single banner (negative index), so its log lines carry no batch
        // suffix.
        String tag = index >= 0 ? " (批量-" + index + ")" : "";
        Log.i("TakuBanner", "横幅广告加载成功" + tag);

        // 标记加载成功
        if (index >= 0 && index < holder.loadedFlags.size()) {
            holder.loadedFlags.set(index, true);
        }

        // 获取并保存 eCPM（仅批量广告）
        if (index >= 0 && index < holder.bannerViews.size() && holder.bannerViews.get(index) != null) {
            // Any exception from checkAdStatus or getEcpm is caught and logged here, so visibility
            // and the onAdLoaded callback below still run.
            try {
                ATBannerView bannerView = holder.bannerViews.get(index);
                com.anythink.core.api.ATAdStatusInfo adStatusInfo = bannerView.checkAdStatus();
                ATAdInfo adInfo = adStatusInfo.getATTopAdInfo();
                if (adInfo != null) {
                    double ecpm = adInfo.getEcpm();
                    if (index < holder.ecpmList.size()) {
                        holder.ecpmList.set(index, ecpm);
                    }
                    Log.d("TakuBanner", "横幅广告 " + index + " eCPM: " + ecpm);
                }
            } catch (Exception e) {
                Log.w("TakuBanner", "获取横幅广告 " + index + " eCPM 失败", e);
            }
        }

        // When the switch check fails, the view is hidden and callback.onAdLoaded is not called,
        // so the caller never learns the load succeeded.
        if (AdSwitchChecker.canShowBanner(context, false)) {
            // A batch index whose view is null falls through to the single bannerView, so that
            // view can be shown or hidden by a batch slot's result.
            if (index >= 0 && holder.bannerViews.get(index) != null) {
                holder.bannerViews.get(index).setVisibility(View.VISIBLE);
            } else {
                if (holder.bannerView != null) {
                    holder.bannerView.setVisibility(View.VISIBLE);
                }
            }
            if (holder.callback != null) {
                holder.callback.onAdLoaded();
            }
        } else {
            if (index >= 0 && holder.bannerViews.get(index) != null) {
                holder.bannerViews.get(index).setVisibility(View.GONE);
            } else {
                if (holder.bannerView != null) {
                    holder.bannerView.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onBannerFailed(AdError adError) {
        String tag = index >= 0 ? " (批量-" + index + ")" : "";
        Log.e("TakuBanner", "横幅广告加载失败" + tag + ": " + adError.getFullErrorInfo());

        // A failure clears only this slot's loaded flag. The error code reaches the callback as a
        // decimal string, for example 3001 becomes "3001".
        if (index >= 0 && index < holder.loadedFlags.size()) {
            holder.loadedFlags.set(index, false);
        }
        if (holder.callback != null) {
            holder.callback.onAdLoadFailed(adError.getCode() + "", adError.getFullErrorInfo());
        }
    }

    @Override
    public void onBannerShow(ATAdInfo adInfo) {
        String tag = index >= 0 ? " (批量-" + index + ")" : "";
        Log.i("TakuBanner", "横幅广告展示" + tag);

        try {
            String appId = AdIds.instance.appId;
            // These holder fields are not copied into the delayed task; DelayedShowReporter reads
            // networkName and ecpm from the holder when it runs. String concatenation turns a null
            // network name into the text "null".
            holder.ecpm = adInfo.getEcpm();
            holder.networkName = "" + adInfo.getNetworkName();

            // 1. 立即上报 REQUEST
            AdBehaviorReporter.reportAdBehavior(
                7,
                1,
                appId,
                holder.adSource,
                adInfo.getRequestId(),
                adInfo.getPlacementId(),
                holder.networkName,
                holder.ecpm,
                holder.triggerPoint.getValue(),
                false,
                0,
                0,
                adInfo.getShowId()
            );

            // 2. 延迟 50ms 上报 SHOW
            Handler handler = new Handler(Looper.getMainLooper());
            // Kind 0 selects the banner branch of DelayedShowReporter. The app id is passed as its
            // source argument.
            handler.postDelayed(new DelayedShowReporter(holder, appId, adInfo, 0), 50);
            Log.i("TakuBanner", "REQUEST 上报完成，SHOW 延迟 50ms 上报");
        } catch (Exception e) {
            Log.w("TakuBanner", "上报展示失败", e);
        }

        // Resetting the flag on every show lets the first click after each show be reported again.
        holder.clicked = false;
        if (holder.callback != null) {
            holder.callback.onAdShow(adInfo.getPlacementId());
        }
    }

    @Override
    public void onBannerClicked(ATAdInfo adInfo) {
        String tag = index >= 0 ? " (批量-" + index + ")" : "";
        Log.i("TakuBanner", "横幅广告被点击" + tag);

        // A repeat click skips both the report and callback.onAdClicked. The flag lives on the
        // holder, so it is shared by every listener built on that holder.
        if (holder.clicked) {
            Log.w("TakuBanner", "点击已上报，忽略本次点击");
            return;
        }
        holder.clicked = true;

        try {
            String appId = AdIds.instance.appId;
            // Only ecpm is refreshed on click; networkName keeps the value stored by the last
            // onBannerShow.
            holder.ecpm = adInfo.getEcpm();
            AdBehaviorReporter.reportAdBehavior(
                7,
                5,
                appId,
                holder.adSource,
                adInfo.getRequestId(),
                adInfo.getPlacementId(),
                holder.networkName,
                holder.ecpm,
                holder.triggerPoint.getValue(),
                false,
                0,
                0,
                adInfo.getShowId()
            );
        } catch (Exception e) {
            Log.w("TakuBanner", "上报点击失败", e);
        }

        if (holder.callback != null) {
            holder.callback.onAdClicked(adInfo.getPlacementId());
        }
    }

    @Override
    public void onDeeplinkCallback(boolean isSuccess, ATAdInfo adInfo, boolean isReturnOurApp) {
        // deeplink 回调，不处理
    }

    @Override
    public void onDownloadConfirm(Context context, ATAdInfo adInfo, ATNetworkConfirmInfo netWorkConfirmInfo) {
        // 下载确认，不处理
    }

    @Override
    public void onBannerClose(ATAdInfo adInfo) {
        String tag = index >= 0 ? " (批量-" + index + ")" : "";
        Log.i("TakuBanner", "横幅广告关闭" + tag);

        // Closing hides the view without reloading it or notifying the callback.
        if (index >= 0 && holder.bannerViews.get(index) != null) {
            holder.bannerViews.get(index).setVisibility(View.GONE);
        } else {
            if (holder.bannerView != null) {
                holder.bannerView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onBannerAutoRefreshed(ATAdInfo adInfo) {
        String tag = index >= 0 ? " (批量-" + index + ")" : "";
        Log.v("TakuBanner", "横幅广告自动刷新" + tag);

        // A refresh only re-checks the switch to hide the banner. When showing is allowed it does
        // not make a hidden view visible again.
        if (!AdSwitchChecker.canShowBanner(context, false)) {
            if (index >= 0 && holder.bannerViews.get(index) != null) {
                holder.bannerViews.get(index).setVisibility(View.GONE);
            } else {
                if (holder.bannerView != null) {
                    holder.bannerView.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onBannerAutoRefreshFail(AdError adError) {
        String tag = index >= 0 ? " (批量-" + index + ")" : "";
        // A refresh failure is only logged; flags, views and the callback are left unchanged.
        Log.w("TakuBanner", "横幅广告刷新失败" + tag + ": " + adError.getDesc());
    }
}
