/*
 * Handles unrelated tasks in one class, chosen by kind and by the constructor used. One form
 * builds a list in an ArrayList target, another reads identifier values from content providers
 * through a Context target. Interstitial callbacks update an InterstitialAdHolder and report each
 * event. Rewarded-video callbacks drive the counters on AdsActivity3 or BuiltInAdManager. In the
 * reward flow, onAdPlayStart is what sets adShowConfirmed here, and onAdRewarded drops any reward
 * that arrives while that flag is false.
 */
package com.priratra.chengziqipao;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.interstitial.api.ATInterstitial;
import com.anythink.interstitial.api.ATInterstitialListener;
import com.priratra.chengziqipao.utils.AdTriggerPoint;

import app.ads2.DelayedShowReporter;
import app.ads2.InterstitialAdHolder;
import app.ads2.RewardAdCallback;
import app.ads2.RewardVideoListener;
import app.ads2.SdkHolder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One instance serves several unrelated callers, and each callback casts target to the type its
 * kind expects. The reward callbacks treat kind 0 as AdsActivity3 and every other kind as
 * BuiltInAdManager. The interstitial callbacks always cast to InterstitialAdHolder. A mismatched
 * kind and target fails with ClassCastException at the first callback.
 */
public final class VmsContext implements RewardVideoListener, ATInterstitialListener {
    // Selects which behaviour the shared callbacks use.
    public final int kind;
    // Object the callbacks work on; its type depends on kind.
    public Object target;

    /**
     * Binds an existing target; the caller must pair kind with the target type each callback casts
     * to.
     */
    public VmsContext(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    /**
     * The byte only tells this overload apart. Kind 5 gets an empty ConcurrentHashMap with initial
     * capacity 16, and any other kind leaves target null, so a callback that reads target's fields
     * would then throw NullPointerException.
     */
    public VmsContext(int i, byte b) {
        this.kind = i;
        switch (i) {
            case 5:
                this.target = new ConcurrentHashMap(16);
                return;
            default:
                return;
        }
    }

    /**
     * Always uses kind 4 with an ArrayList presized to i. add2 and addAllSpread cast target to
     * ArrayList, so they throw ClassCastException on a map target and NullPointerException on a
     * null one.
     */
    public VmsContext(int i) {
        this.kind = 4;
        this.target = new ArrayList(i);
    }

    public void add2(Object obj) {
        ((ArrayList) this.target).add(obj);
    }

    // Adds the elements of an array, collection, iterable or iterator to the list.
    public void addAllSpread(Object obj) {
        ArrayList arrayList = (ArrayList) this.target;
        // A null argument adds nothing and does not throw.
        if (obj != null) {
            if (obj instanceof Object[]) {
                Object[] objArr = (Object[]) obj;
                // An empty array returns without touching the list. Otherwise the capacity grows
                // once to fit every element before the copy.
                if (objArr.length > 0) {
                    arrayList.ensureCapacity(arrayList.size() + objArr.length);
                    Collections.addAll(arrayList, objArr);
                    return;
                }
                return;
            }
            // Collection is tested before Iterable because every Collection is also Iterable; this
            // order sends collections to the bulk addAll path.
            if (obj instanceof Collection) {
                arrayList.addAll((Collection) obj);
                return;
            }
            if (obj instanceof Iterable) {
                Iterator it = ((Iterable) obj).iterator();
                while (it.hasNext()) {
                    arrayList.add(it.next());
                }
                return;
            }
            if (obj instanceof Iterator) {
                Iterator it2 = (Iterator) obj;
                while (it2.hasNext()) {
                    arrayList.add(it2.next());
                }
                return;
            }
            // Any other type, such as a Map or a String, is rejected with the runtime class named
            // in the message.
            throw new UnsupportedOperationException("Don't know how to spread " + String.valueOf(obj.getClass()));
        }
    }

    // Reads an identifier value from the vivo identifier content providers.
    public String queryOaid(int i, String str) {
        // Picks the provider URI from i. Kinds 1, 2 and 4 append str to the path, while 0, 3 and 5
        // ignore it. For example, i = 1 with str "abc" queries the path ending in VAID_abc. Any i
        // outside 0 to 5 returns null without a query.
        Uri parse;
        switch (i) {
            case 0:
                parse = Uri.parse("content://com.vivo.vms.IdProvider/IdentifierId/OAID");
                break;
            case 1:
                parse = Uri.parse("content://com.vivo.vms.IdProvider/IdentifierId/VAID_" + str);
                break;
            case 2:
                parse = Uri.parse("content://com.vivo.vms.IdProvider/IdentifierId/AAID_" + str);
                break;
            case 3:
                parse = Uri.parse("content://com.vivo.vms.IdProvider/IdentifierId/UDID");
                break;
            case 4:
                parse = Uri.parse("content://com.vivo.vms.IdProvider/IdentifierId/OAIDSTATUS_" + str);
                break;
            case 5:
                parse = Uri.parse("content://com.vivo.abe.exidentifier/guid");
                break;
            default:
                parse = null;
                break;
        }
        if (parse == null) {
            return null;
        }
        String str2 = null;
        Cursor cursor = null;
        try {
            // target must be a Context here. Only the first row is read, so an empty cursor leaves
            // the result null.
            cursor = ((Context) this.target).getContentResolver().query(parse, null, null, null, null);
            if (cursor != null) {
                if (cursor.moveToNext()) {
                    // If there is no value column, getColumnIndex gives -1, and any exception from
                    // the read is caught below, so the method returns null.
                    str2 = cursor.getString(cursor.getColumnIndex("value"));
                }
            } else {
                Log.d("VMS_SDK_DB", "return cursor is null,return");
            }
        } catch (Exception e) {
            // Every failure in the query or read yields null, and the finally block still closes
            // any cursor that was opened.
            Log.e("VMS_SDK_DB", "return cursor is error");
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return str2;
    }

    @Override // com.anythink.interstitial.api.ATInterstitialListener
    public void onInterstitialAdClicked(ATAdInfo atAdInfo) {
        Log.i("TakuInterstitial", "插屏广告被点击");
        InterstitialAdHolder interstitialAdHolder = (InterstitialAdHolder) this.target;
        // clickReported is cleared in onInterstitialAdShow, so clicks are handled and reported at
        // most once per showing.
        if (interstitialAdHolder.clickReported) {
            Log.w("TakuInterstitial", "点击已上报，忽略本次点击");
            return;
        }
        interstitialAdHolder.clickReported = true;
        RewardAdCallback rewardAdCallback = interstitialAdHolder.callback;
        if (rewardAdCallback != null) {
            rewardAdCallback.onAdClicked(atAdInfo.getPlacementId());
        }
        try {
            String str = SdkHolder.manager.sessionId;
            String str2 = interstitialAdHolder.adSource;
            String requestId = atAdInfo.getRequestId();
            String placementId = atAdInfo.getPlacementId();
            String str3 = interstitialAdHolder.networkName;
            double d = interstitialAdHolder.ecpm;
            AdTriggerPoint adTriggerPoint = interstitialAdHolder.triggerPoint;
            // The first argument is 4 in every interstitial report in this class, and the second
            // differs by event: 5 for a click, 4 for a close and 1 for a show. A missing
            // triggerPoint is sent as an empty string, and a failed report is only logged, so the
            // callback goes on.
            AdBehaviorReporter.reportAdBehavior(4, 5, str, str2, requestId, placementId, str3, d, adTriggerPoint != null ? adTriggerPoint.getValue() : "", interstitialAdHolder.allowFallback, interstitialAdHolder.closeDelay, interstitialAdHolder.closeFlag, atAdInfo.getShowId());
        } catch (Exception e) {
            Log.w("TakuInterstitial", "上报点击失败", e);
        }
    }

    @Override // com.anythink.interstitial.api.ATInterstitialListener
    public void onInterstitialAdClose(ATAdInfo atAdInfo) {
        Log.i("TakuInterstitial", "插屏广告被关闭");
        InterstitialAdHolder interstitialAdHolder = (InterstitialAdHolder) this.target;
        // showing is cleared before reporting, so the holder reads as not showing even when the
        // report throws.
        interstitialAdHolder.showing = false;
        try {
            String str = SdkHolder.manager.sessionId;
            String str2 = interstitialAdHolder.adSource;
            String requestId = atAdInfo.getRequestId();
            String placementId = atAdInfo.getPlacementId();
            String str3 = interstitialAdHolder.networkName;
            double d = interstitialAdHolder.ecpm;
            AdTriggerPoint adTriggerPoint = interstitialAdHolder.triggerPoint;
            AdBehaviorReporter.reportAdBehavior(4, 4, str, str2, requestId, placementId, str3, d, adTriggerPoint != null ? adTriggerPoint.getValue() : "", interstitialAdHolder.allowFallback, interstitialAdHolder.closeDelay, interstitialAdHolder.closeFlag, atAdInfo.getShowId());
        } catch (Exception e) {
            Log.w("TakuInterstitial", "上报关闭失败", e);
        }
        ATInterstitial aTInterstitial = interstitialAdHolder.singleAd;
        if (aTInterstitial != null) {
            // Reloads the same ATInterstitial after every close, before the caller's callback
            // hears of it.
            aTInterstitial.load();
        }
        RewardAdCallback rewardAdCallback = interstitialAdHolder.callback;
        if (rewardAdCallback != null) {
            // The caller learns of the close last, after the report and the reload request.
            rewardAdCallback.onAdClosed(atAdInfo.getPlacementId());
        }
    }

    @Override // com.anythink.interstitial.api.ATInterstitialListener
    public void onInterstitialAdLoadFail(AdError adError) {
        Log.e("TakuInterstitial", "插屏广告加载失败：" + adError.getFullErrorInfo());
        InterstitialAdHolder interstitialAdHolder = (InterstitialAdHolder) this.target;
        // loading is cleared on both load outcomes, failure here and success in
        // onInterstitialAdLoaded.
        interstitialAdHolder.loading = false;
        RewardAdCallback rewardAdCallback = interstitialAdHolder.callback;
        if (rewardAdCallback != null) {
            // The numeric error code becomes a string through concatenation with an empty string.
            rewardAdCallback.onAdLoadFailed("" + adError.getCode(), adError.getFullErrorInfo());
        }
    }

    @Override // com.anythink.interstitial.api.ATInterstitialListener
    public void onInterstitialAdLoaded() {
        Log.i("TakuInterstitial", "插屏广告加载成功");
        InterstitialAdHolder interstitialAdHolder = (InterstitialAdHolder) this.target;
        interstitialAdHolder.loading = false;
        RewardAdCallback rewardAdCallback = interstitialAdHolder.callback;
        if (rewardAdCallback != null) {
            rewardAdCallback.onAdLoaded();
        }
    }

    @Override // com.anythink.interstitial.api.ATInterstitialListener
    public void onInterstitialAdShow(ATAdInfo atAdInfo) {
        Log.i("TakuInterstitial", "插屏广告开始展示");
        InterstitialAdHolder interstitialAdHolder = (InterstitialAdHolder) this.target;
        try {
            String str = SdkHolder.manager.sessionId;
            // ecpm and networkName are saved from this show before reporting. Later click and
            // close reports reuse these stored values. A null network name becomes the text
            // "null".
            interstitialAdHolder.ecpm = atAdInfo.getEcpm();
            interstitialAdHolder.networkName = "" + atAdInfo.getNetworkName();
            String str2 = interstitialAdHolder.adSource;
            String requestId = atAdInfo.getRequestId();
            String placementId = atAdInfo.getPlacementId();
            String str3 = interstitialAdHolder.networkName;
            double d = interstitialAdHolder.ecpm;
            AdTriggerPoint adTriggerPoint = interstitialAdHolder.triggerPoint;
            String value = adTriggerPoint != null ? adTriggerPoint.getValue() : "";
            AdBehaviorReporter.reportAdBehavior(4, 1, str, str2, requestId, placementId, str3, d, value, interstitialAdHolder.allowFallback, interstitialAdHolder.closeDelay, interstitialAdHolder.closeFlag, atAdInfo.getShowId());
            // The second report runs on the main thread 50 ms later with the same session id and
            // ad info. The log line after it records that the immediate report is done and the
            // show report is delayed.
            new Handler(Looper.getMainLooper()).postDelayed(new DelayedShowReporter(interstitialAdHolder, str, atAdInfo, 1), 50L);
            Log.i("TakuInterstitial", "REQUEST 上报完成，SHOW 延迟 50ms 上报");
        } catch (Exception e) {
            Log.w("TakuInterstitial", "上报展示失败", e);
        }
        // These lines run after the try block, so the show state and the click reset apply even if
        // reporting failed.
        interstitialAdHolder.showing = true;
        interstitialAdHolder.clickReported = false;
        RewardAdCallback rewardAdCallback = interstitialAdHolder.callback;
        if (rewardAdCallback != null) {
            rewardAdCallback.onAdShow(atAdInfo.getPlacementId());
        }
    }

    @Override // com.anythink.interstitial.api.ATInterstitialListener
    public void onInterstitialAdVideoEnd(ATAdInfo atAdInfo) {
        Log.v("TakuInterstitial", "插屏视频结束");
    }

    @Override // com.anythink.interstitial.api.ATInterstitialListener
    public void onInterstitialAdVideoError(AdError adError) {
        Log.w("TakuInterstitial", "插屏视频错误：" + adError.getDesc());
    }

    @Override // com.anythink.interstitial.api.ATInterstitialListener
    public void onInterstitialAdVideoStart(ATAdInfo atAdInfo) {
        Log.v("TakuInterstitial", "插屏视频开始");
    }

    @Override // app.ads2.RewardVideoListener
    public void onAdRewarded(String adId) {
        switch (this.kind) {
            case 0:
                Log.d("AdsActivity3", "🎁 激励视频广告获得奖励：" + adId);
                AdsActivity3 adsActivity3 = (AdsActivity3) this.target;
                // A reward counts only when play has not failed and onAdPlayStart has confirmed
                // the show; otherwise it is logged and ignored.
                if (adsActivity3.isPlayFailed || !adsActivity3.adShowConfirmed) {
                    Log.w("AdsActivity3", "⚠️ 非法奖励回调（isPlayFailed=" + adsActivity3.isPlayFailed + ", adShowConfirmed=" + adsActivity3.adShowConfirmed + "），忽略本次奖励");
                    return;
                }
                adsActivity3.num++;
                adsActivity3.updateText();
                adsActivity3.runOnUiThread(new ActivityRunnable(adsActivity3, 3));
                boolean hasServerConfig = AdConfig.hasServerConfig();
                boolean externalModeEnabled = adsActivity3.isExternalModeButtonEnabled();
                // The second runnable fires only on the first reward, when num is 1, and only when
                // there is no server config or the external mode button is disabled.
                if ((!hasServerConfig || !externalModeEnabled) && adsActivity3.num == 1) {
                    adsActivity3.runOnUiThread(new ActivityRunnable(adsActivity3, 4));
                }
                return;
            default:
                Log.d("BuiltInAdManager", "=== 激励视频广告获得奖励 ===");
                Log.d("BuiltInAdManager", "广告 ID: ".concat(adId));
                BuiltInAdManager builtInAdManager = (BuiltInAdManager) this.target;
                Log.d("BuiltInAdManager", "奖励前计数：" + builtInAdManager.currentAdCount + "/" + builtInAdManager.targetAdCount);
                // BuiltInAdManager checks only adShowConfirmed; it has no play-failed flag in this
                // path.
                if (!builtInAdManager.adShowConfirmed) {
                    Log.w("BuiltInAdManager", "⚠️ 广告未确认展示就收到奖励回调，忽略");
                    return;
                }
                builtInAdManager.currentAdCount++;
                Log.d("BuiltInAdManager", "奖励后计数：" + builtInAdManager.currentAdCount + "/" + builtInAdManager.targetAdCount);
                // The counter has already grown by this point, so a finishing or destroyed
                // activity skips only the UI update, not the count.
                if (builtInAdManager.activity.isFinishing() || builtInAdManager.activity.isDestroyed()) {
                    return;
                }
                builtInAdManager.activity.runOnUiThread(new BuiltInAdRunnable(builtInAdManager, 4));
                return;
        }
    }

    @Override // app.ads2.RewardVideoListener
    public void onAdPlayEnd(String adId) {
        switch (this.kind) {
            case 0:
                Log.d("AdsActivity3", "⏹️ 激励视频广告播放结束：" + adId);
                return;
            default:
                Log.d("BuiltInAdManager", "激励视频广告播放结束: ".concat(adId));
                return;
        }
    }

    @Override // app.ads2.RewardVideoListener
    public void onAdPlayStart(String adId) {
        switch (this.kind) {
            case 0:
                Log.d("AdsActivity3", "▶️ 激励视频广告开始播放：" + adId);
                AdsActivity3 adsActivity3 = (AdsActivity3) this.target;
                // Clears an earlier play failure and confirms the show, so a later onAdRewarded
                // for this play is accepted.
                adsActivity3.isPlayFailed = false;
                adsActivity3.adShowConfirmed = true;
                adsActivity3.stopNetworkToastReminder();
                adsActivity3.hideLoadingState();
                return;
            default:
                Log.d("BuiltInAdManager", "激励视频广告开始播放: ".concat(adId));
                ((BuiltInAdManager) this.target).adShowConfirmed = true;
                return;
        }
    }

    @Override // app.ads2.RewardVideoListener
    public void onAdClosed(String adId) {
        switch (this.kind) {
            case 0:
                Log.d("AdsActivity3", "🔒 激励视频广告已关闭：" + adId);
                AdsActivity3 adsActivity3 = (AdsActivity3) this.target;
                // The cooldown starts before the back interstitial is requested.
                adsActivity3.startButtonCooldown();
                adsActivity3.showOutAdsBackInterstitial();
                return;
            default:
                Log.d("BuiltInAdManager", "激励视频广告已关闭：".concat(adId));
                BuiltInAdManager builtInAdManager = (BuiltInAdManager) this.target;
                builtInAdManager.startButtonCooldown();
                if (AdConfig.isCombineInterstitialEnabled()) {
                    Log.d("BuiltInAdManager", "组合插屏已开启，展示插屏广告");
                    // The last argument is 1 once currentAdCount has reached targetAdCount and 0
                    // before that. For example, 3 of 3 gives 1 and 2 of 3 gives 0. The
                    // interstitial request goes out even if the activity is finishing, because
                    // that check comes after it.
                    SdkHolder.manager.interstitialManager.showAd(builtInAdManager.activity, AdTriggerPoint.INTER_MAIN, true, builtInAdManager.currentAdCount, builtInAdManager.currentAdCount >= builtInAdManager.targetAdCount ? 1 : 0);
                } else {
                    Log.d("BuiltInAdManager", "组合插屏已关闭，不展示插屏广告");
                }
                if (builtInAdManager.activity.isFinishing() || builtInAdManager.activity.isDestroyed()) {
                    return;
                }
                // The UI runnable runs only while the activity is still alive.
                builtInAdManager.activity.runOnUiThread(new BuiltInAdRunnable(builtInAdManager, 3));
                return;
        }
    }

    @Override // app.ads2.RewardVideoListener
    public void onAdLoadFailed(String adId, String errorMsg) {
        switch (this.kind) {
            case 0:
                Log.e("AdsActivity3", "❌ 激励视频广告加载失败：" + adId + " - " + errorMsg);
                ((AdsActivity3) this.target).hideLoadingState();
                return;
            default:
                Log.e("BuiltInAdManager", "激励视频广告加载失败: " + adId + " - " + errorMsg);
                AdCompleteListener adCompleteListener = ((BuiltInAdManager) this.target).adCompleteListener;
                return;
        }
    }

    @Override // app.ads2.RewardVideoListener
    public void onAdLoaded() {
        switch (this.kind) {
            case 0:
                Log.d("AdsActivity3", "✅ 激励视频广告加载成功");
                ((AdsActivity3) this.target).hideLoadingState();
                return;
            default:
                Log.d("BuiltInAdManager", "激励视频广告加载成功");
                return;
        }
    }

    @Override // app.ads2.RewardVideoListener
    public void onAdPlayFailed(String adId, String errorMsg, String detailCode) {
        switch (this.kind) {
            case 0:
                Log.e("AdsActivity3", "❌ 激励视频广告播放失败：" + adId + ", " + errorMsg + " - " + detailCode);
                AdsActivity3 adsActivity3 = (AdsActivity3) this.target;
                // Marks the play as failed, so onAdRewarded ignores rewards until the next
                // onAdPlayStart clears the flag.
                adsActivity3.isPlayFailed = true;
                adsActivity3.hideLoadingState();
                return;
            default:
                Log.e("BuiltInAdManager", "激励视频广告播放失败: " + adId + " - " + errorMsg + " - " + detailCode);
                AdCompleteListener adCompleteListener = ((BuiltInAdManager) this.target).adCompleteListener;
                return;
        }
    }
}
