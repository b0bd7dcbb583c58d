/*
 * Runs the callbacks behind MyApplication's startup: activity tracking, sign-in by device id, and
 * the system info and welfare config fetches. Sign-in tries OAID first; without it, umID; without
 * that, the box id alone. Each path ends in MyApplication.accessTriggerLogin, whose result arrives
 * in LoginResultCallback. Success and failure of sign-in both go on to fetch system info, so that
 * fetch never waits on a working login. MyApplication's login lock guards the logged-in and
 * in-progress flags. AppContextHolder.activity is static state that the lifecycle callbacks write.
 */
package com.priratra.chengziqipao;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.compose.material.ripple.SwitchDispatchTask;

import com.priratra.chengziqipao.api.model.LoginResponse;
import com.priratra.chengziqipao.api.model.SystemInfoResponse;
import com.priratra.chengziqipao.api.service.SystemInfoService;
import com.priratra.chengziqipao.api.service.UserService;
import com.priratra.chengziqipao.utils.DeviceIDManager;
import com.priratra.chengziqipao.utils.Tools;

import org.json.JSONObject;

// The login and config callbacks of MyApplication's start, in the order they run.

/** Keeps AppContextHolder.activity on the visible activity. */
final class AppActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
    final MyApplication app;

    AppActivityLifecycleCallbacks(MyApplication app) {
        this.app = app;
    }

    @Override public void onActivityResumed(Activity activity) {
        // Each resume overwrites the holder, so it keeps the most recently resumed activity, even
        // while that activity is paused or stopped.
        AppContextHolder.activity = activity;
    }

    @Override public void onActivityDestroyed(Activity activity) {
        // The identity check keeps an older activity's destruction from clearing a newer one. For
        // example, A resumes, then B resumes, then A is destroyed: the holder still points at B.
        if (AppContextHolder.activity == activity) {
            AppContextHolder.activity = null;
        }
    }

    @Override public void onActivityCreated(Activity activity, Bundle bundle) {}
    @Override public void onActivityStarted(Activity activity) {}
    @Override public void onActivityPaused(Activity activity) {}
    @Override public void onActivityStopped(Activity activity) {}
    @Override public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {}
}

/** Once the box id is known (or not), the token check runs on the main thread (SwitchDispatchTask kind 16). */
final class LoginBoxIdCallback implements DeviceIDManager.IdCallback {
    final MyApplication app;

    LoginBoxIdCallback(MyApplication app) {
        this.app = app;
    }

    @Override public void onSuccess(String id) {
        // The id argument is not passed on. Success and failure post the same task, so the token
        // check runs either way.
        new Handler(Looper.getMainLooper()).post(new SwitchDispatchTask(app, 16));
    }

    @Override public void onFailure(String error) {
        // The failure is only logged and not retried.
        Log.w("MyApplication", "boxId 获取失败: " + error);
        new Handler(Looper.getMainLooper()).post(new SwitchDispatchTask(app, 16));
    }
}

/** Signs in by OAID; without one, by umID. */
final class LoginOaidCallback implements DeviceIDManager.IdCallback {
    final MyApplication app;

    LoginOaidCallback(MyApplication app) {
        this.app = app;
    }

    @Override public void onSuccess(String oaid) {
        // The last argument names the path: 1 for OAID, 2 for umID, 3 for the box id alone. Id
        // slots that were not found are sent as empty strings. DeviceIDManager.boxId is read at
        // the moment of the call.
        MyApplication.accessTriggerLogin(app, oaid, "", DeviceIDManager.boxId, 1);
    }

    @Override public void onFailure(String error) {
        // A missing OAID does not stop sign-in; it moves on to the umID path.
        MyApplication.accessFallbackToUmid(app);
    }
}

/** Signs in by umID; without one, by the box id alone. */
final class LoginUmidCallback implements DeviceIDManager.IdCallback {
    final MyApplication app;

    LoginUmidCallback(MyApplication app) {
        this.app = app;
    }

    @Override public void onSuccess(String umid) {
        MyApplication.accessTriggerLogin(app, "", umid, DeviceIDManager.boxId, 2);
    }

    @Override public void onFailure(String error) {
        // This is the last path: both ids are empty and only the box id is sent.
        MyApplication.accessTriggerLogin(app, "", "", DeviceIDManager.boxId, 3);
    }
}

/** A finished sign-in: keeps the user id, reports the app open, then fetches system info. */
final class LoginResultCallback implements UserService.LoginValidCallback {
    final MyApplication app;
    final UserService userService;

    LoginResultCallback(MyApplication app, UserService userService) {
        this.app = app;
        this.userService = userService;
    }

    @Override public void onSuccess(LoginResponse response) {
        // The uid is stored and broadcast only when it is non-empty. A null or empty uid leaves
        // any earlier stored uid in place and sends no broadcast.
        String uid = response.getShowUserId();
        if (uid != null && !uid.isEmpty()) {
            app.getSharedPreferences("user_info", Context.MODE_PRIVATE).edit().putString("user_uid", uid).apply();
            // Receivers get the uid as an intent extra under the same "user_uid" key that the
            // prefs use.
            app.sendBroadcast(new Intent("com.priratra.chengziqipao.USER_INFO_UPDATED").putExtra("user_uid", uid));
        }
        // The response's flag decides whether DeviceIDManager.initUMConfigure runs at this point.
        if (response.isUmInit()) {
            DeviceIDManager.initUMConfigure();
        }
        // Both flags change inside one lock, so another thread holding the lock sees both changes
        // or neither.
        synchronized (MyApplication.getLoginLock()) {
            MyApplication.markLoggedIn();
            MyApplication.clearLoginInProgress();
        }
        // The open-app report is made first, then system info is fetched.
        MyApplication.accessCallOpenAppAsync(app);
        MyApplication.accessFetchSystemInfoAfterLogin(app);
    }

    @Override public void onError(String error) {
        Log.e("MyApplication", "登录失败: " + error);
        // On error only the in-progress flag is cleared. Logged-in keeps its earlier value, and a
        // later sign-in attempt is not blocked.
        synchronized (MyApplication.getLoginLock()) {
            MyApplication.clearLoginInProgress();
        }
        // Ads still start, on the local ids.
        MyApplication.accessFetchSystemInfoAfterLogin(app);
    }
}

/** SystemInfoService keeps the answer and starts the ad SDK itself; this only logs. */
final class SystemInfoFetchCallback implements SystemInfoService.SystemInfoCallback {
    final MyApplication app;

    SystemInfoFetchCallback(MyApplication app) {
        this.app = app;
    }

    @Override public void onSuccess(SystemInfoResponse response) {
        Log.i("MyApplication", "系统信息获取成功");
    }

    @Override public void onError(String error) {
        Log.e("MyApplication", "系统信息获取失败: " + error);
    }
}

/** The remote welfare config: caches the main tab, tab flags, APIs and ad switches, else falls back. */
final class WelfareConfigFetchCallback implements Tools.WelfareConfigCallback {
    final MyApplication app;

    WelfareConfigFetchCallback(MyApplication app) {
        this.app = app;
    }

    @Override public void onSuccess(JSONObject json) {
        // Both channel ids are string resources parsed as ints. A non-numeric resource throws
        // NumberFormatException here, before anything is cached.
        JSONObject matched = Tools.matchWelfareConfig(json, Integer.parseInt(app.getString(R.string.channel)),
                Integer.parseInt(app.getString(R.string.sub_channel_id)));
        // When no entry matches this channel pair, nothing is cached and only the fallback runs.
        if (matched == null) {
            MyApplication.accessApplyWelfareAdSwitchFallback(app);
            return;
        }
        // maintab is written as 0 when the config has no such key.
        android.content.SharedPreferences.Editor cache = app.getSharedPreferences("welfare_config_cache", Context.MODE_PRIVATE)
                .edit().putInt("maintab", matched.optInt("maintab", 0));
        String audioApi = matched.optString("AudioApi", "").trim();
        String novelApi = matched.optString("NovelApi", "").trim();
        // Blank API URLs are not written, so an API cached earlier stays in place.
        if (!audioApi.isEmpty()) cache.putString("AudioApi", audioApi);
        if (!novelApi.isEmpty()) cache.putString("NovelApi", novelApi);
        cache.apply();
        // The tab flags are stored with their commas removed; for example "1,0,1,1,1,1" becomes
        // "101111". A missing key stores "111111".
        app.getSharedPreferences("welfare_webview_config", Context.MODE_PRIVATE).edit()
                .putString("cached_tab_visibility", matched.optString("tab", "111111").replace(",", "")).apply();
        // Absent keys give the defaults: the splash ad is 0, and reward, banner, feed and
        // interstitial are 1.
        app.getSharedPreferences("welfare_ad_config", Context.MODE_PRIVATE).edit()
                .putInt("welfare_splash_ad", matched.optInt("splashAd", 0))
                .putInt("welfare_reward_ad", matched.optInt("rewardAd", 1))
                .putInt("welfare_banner_ad", matched.optInt("bannerAd", 1))
                .putInt("welfare_feed_ad", matched.optInt("feedAd", 1))
                .putInt("welfare_inter_ad", matched.optInt("interAd", 1)).apply();
        // The fallback runs on every outcome. On this path it runs after the three caches are
        // written.
        MyApplication.accessApplyWelfareAdSwitchFallback(app);
    }

    @Override public void onFailure(String message) {
        MyApplication.accessApplyWelfareAdSwitchFallback(app);
    }
}
