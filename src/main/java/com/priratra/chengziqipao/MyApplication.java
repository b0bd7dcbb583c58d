/*
 * Android application class that, only in the app's main process, prepares ad and welfare
 * settings, starts tracking and device-ID collection, and runs a login chain that ends in ad SDK
 * setup. onCreate loads local ad config, stores a button cooldown, starts a server ad-config
 * fetch, prefills welfare settings from a bundled asset and starts a remote welfare fetch, then
 * calls onPrivacyConsentGranted. That method starts the login chain: box id, then token check or
 * OAID/umid lookup, then triggerLogin, with callback objects that get this instance and call back
 * through the static access methods. Static fields hold the instance, the ad id sent with login,
 * the last system-info response and the login guard flags, so any class can read them. The class
 * also builds the app's Coil image loader.
 */
package com.priratra.chengziqipao;

import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import coil.ImageLoader;
import coil.ImageLoaderFactory;
import coil.disk.DiskCache;
import coil.memory.MemoryCache;
import coil.request.CachePolicy;

import com.anythink.core.api.ATSDK;
import com.priratra.chengziqipao.api.manager.TokenManager;
import com.priratra.chengziqipao.api.service.SystemInfoService;
import com.priratra.chengziqipao.api.service.UserService;
import com.priratra.chengziqipao.utils.AdBehaviorTracker;
import com.priratra.chengziqipao.utils.DeviceIDManager;
import com.priratra.chengziqipao.utils.Tools;
import com.priratra.chengziqipao.utils.UserBehaviorTracker;
import com.umeng.commonsdk.UMConfigure;

import app.ads2.AdSdkManager;
import app.ads2.SdkHolder;
import app.ads3.AdConfigUtil;

import java.io.File;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implementing ImageLoaderFactory makes Coil build its shared ImageLoader from newImageLoader the
 * first time the singleton loader is needed.
 */
public class MyApplication extends Application implements ImageLoaderFactory {
    private static final String TAG = "MyApplication";
    /**
     * Assigned at the start of onCreate, so getContext returns null only for code that runs before
     * the application is created.
     */
    private static MyApplication instance;
    /**
     * Sent as the ad id in every login request, so it must be set before triggerLogin runs;
     * otherwise 0 is sent.
     */
    private static int cachedAdId = 0;
    /**
     * Set only after every step of onPrivacyConsentGranted has run, so a call that stops early
     * (non-main process) leaves it false and a later call can try again.
     */
    private boolean privacySensitiveInitialized = false;

    /**
     * triggerLogin reads and sets the two flags below while holding this lock, so two callers
     * racing to log in start at most one request.
     */
    private static final Object loginLock = new Object();
    private static boolean hasLoggedIn = false;
    private static boolean isLoginInProgress = false;

    /**
     * Chooses one interstitial id and one rewarded-video id. Each is the first value the map's
     * iterator returns, so with several entries the choice follows the map's iteration order. A
     * null or empty map leaves "" and that preload is skipped with a warning. Any exception is
     * logged and swallowed, so a partial setup is not retried here.
     */
    public void initTakuSDKAfterServerConfig() {
        Log.i(TAG, "=== 开始 Taku SDK 初始化（服务端广告ID已就绪） ===");

        try {
            Map<String, String> interstitialMap = AdConfigUtil.getInterstitialMap(this);
            String interstitialPlacementId = "";
            if (interstitialMap != null && !interstitialMap.isEmpty()) {
                interstitialPlacementId = interstitialMap.values().iterator().next();
            }

            Map<String, String> rewardedMap = AdConfigUtil.getRewardedVideoMap(this);
            String splashPlacementId = "";
            if (rewardedMap != null && !rewardedMap.isEmpty()) {
                splashPlacementId = rewardedMap.values().iterator().next();
            }

            // The channel and sub-channel come from string resources and are given to the SDK both
            // globally and for the rewarded-video placement held in splashPlacementId.
            Map<String, Object> channelSettings = new HashMap<>();
            channelSettings.put("channel", MyApplication.getContext().getString(R.string.channel));
            channelSettings.put("sub_channel", MyApplication.getContext().getString(R.string.sub_channel_id));

            ATSDK.initCustomMap(channelSettings);
            ATSDK.initPlacementCustomMap(splashPlacementId, channelSettings);

            // initSdk runs before either preload, so the load calls below only happen after init
            // has been requested.
            AdSdkManager adSdkManager = SdkHolder.manager;
            adSdkManager.initSdk(this);

            Log.d("TakuSplashManager", "开屏广告功能暂未实现");

            if (interstitialPlacementId != null && !interstitialPlacementId.isEmpty()) {
                adSdkManager.loadInterstitial(this, interstitialPlacementId);
                Log.i(TAG, "已预加载插屏广告，placementId: " + interstitialPlacementId);
            } else {
                Log.w(TAG, "插屏广告 placementId 为空，无法预加载");
            }

            if (splashPlacementId != null && !splashPlacementId.isEmpty()) {
                adSdkManager.rewardManager.preload(this, splashPlacementId);
                Log.i(TAG, "已预加载激励视频广告，placementId: " + splashPlacementId);
            } else {
                Log.w(TAG, "激励视频广告 placementId 为空，无法预加载");
            }

        } catch (Exception e) {
            Log.e(TAG, "Taku SDK 初始化失败", e);
        }
    }

    /**
     * Stays null until a setter is called; hasSystemInfo reports exactly that.
     * setSystemInfoResponse and cacheSystemInfoResponse write this same field.
     */
    private static com.priratra.chengziqipao.api.model.SystemInfoResponse systemInfoResponse = null;

    public static MyApplication getContext() {
        return instance;
    }

    public static com.priratra.chengziqipao.api.model.SystemInfoResponse getSystemInfoResponse() {
        return systemInfoResponse;
    }

    public static void setSystemInfoResponse(com.priratra.chengziqipao.api.model.SystemInfoResponse response) {
        systemInfoResponse = response;
    }

    public static boolean hasSystemInfo() {
        return systemInfoResponse != null;
    }

    /**
     * Returns "" instead of null, so callers can concatenate or compare the result without a null
     * check.
     */
    public static String getCachedOaid() {
        return DeviceIDManager.oaid != null ? DeviceIDManager.oaid : "";
    }

    // Accessors used by the login and config callback classes of this package.

    public static int getCachedAdId() {
        return cachedAdId;
    }

    public static void setCachedAdId(int adId) {
        cachedAdId = adId;
    }

    public static Object getLoginLock() {
        return loginLock;
    }

    public static void markLoggedIn() {
        hasLoggedIn = true;
    }

    public static void clearLoginInProgress() {
        isLoginInProgress = false;
    }

    public static void cacheSystemInfoResponse(com.priratra.chengziqipao.api.model.SystemInfoResponse response) {
        systemInfoResponse = response;
    }

    public static void accessApplyDefaultAdSwitchFallback(MyApplication application) {
        application.applyDefaultAdSwitchFallback();
    }

    public static void accessApplyWelfareAdSwitchFallback(MyApplication application) {
        application.applyWelfareAdSwitchFallback();
    }

    public static void accessCallOpenAppAsync(MyApplication application) {
        application.callOpenAppAsync();
    }

    public static void accessCheckTokenAndLogin(MyApplication application) {
        application.checkTokenAndLogin();
    }

    public static void accessFallbackToUmid(MyApplication application) {
        application.fallbackToUmid();
    }

    public static void accessFetchSystemInfoAfterLogin(MyApplication application) {
        application.fetchSystemInfoAfterLogin();
    }

    public static void accessHandleLogin(MyApplication application) {
        application.handleLogin();
    }

    /** The token check and login, posted to the main thread once the box id is known (SwitchDispatchTask kind 16). */
    public static void runScheduledTask(MyApplication application) {
        application.checkTokenAndLogin();
    }

    public static void accessTriggerLogin(MyApplication application, String oaid, String umid, String boxId,
            int loginType) {
        application.triggerLogin(oaid, umid, boxId, loginType);
    }

    /**
     * A null name counts as the main process, so if the process lookup fails, startup work still
     * runs. Example: with package "com.a", a process named "com.a:push" fails the check.
     */
    private boolean isMainProcess() {
        String processName = getCurrentProcessName();
        return processName == null || processName.equals(getPackageName());
    }

    /**
     * Finds this process by matching its pid in the running-process list; any exception or no
     * match yields null.
     */
    private String getCurrentProcessName() {
        try {
            int pid = android.os.Process.myPid();
            android.app.ActivityManager activityManager = (android.app.ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            if (activityManager != null) {
                List<android.app.ActivityManager.RunningAppProcessInfo> processes = activityManager
                        .getRunningAppProcesses();
                if (processes != null) {
                    for (android.app.ActivityManager.RunningAppProcessInfo process : processes) {
                        if (process.pid == pid) {
                            return process.processName;
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so that code run from onCreate, such as initTakuSDKAfterServerConfig calling
        // getContext(), sees a non-null instance.
        instance = this;

        AppContextHolder.context = getApplicationContext();

        // Every step below sits in its own try block or helper that catches its own errors, so one
        // failure does not stop the later steps.
        if (isMainProcess()) {
            Log.i("AppConfigManager", "AppConfigManager 初始化完成");

            try {
                AdConfig.loadLocalConfig(this);
                Log.i(TAG, "本地广告配置加载完成");
            } catch (Exception e) {
                Log.e(TAG, "加载本地广告配置失败", e);
            }

            try {
                // Read after loadLocalConfig so the stored value reflects that load; if the load
                // threw, this read still runs.
                int buttonCooldown = AdConfig.getServerButtonCooldown();
                getSharedPreferences("ad_config_prefs", Context.MODE_PRIVATE)
                        .edit()
                        .putInt("button_cooldown", buttonCooldown)
                        .apply();
                Log.i(TAG, "按钮冷却配置已保存: " + buttonCooldown + "秒");
            } catch (Exception e) {
                Log.e(TAG, "保存按钮冷却配置失败", e);
            }

            try {
                UserService userService = new UserService(this);
                userService.fetchAdConfig();
                Log.i(TAG, "已发起服务端广告配置拉取（启动即触发，无需登录）");
            } catch (Exception e) {
                Log.e(TAG, "启动拉取广告配置失败", e);
            }

            // The asset prefill runs synchronously before the remote welfare fetch is started.
            prepopulateWelfareConfigFromLocal();
            fetchWelfareConfigInBackground();

            handleLaunchMode();

            // Called directly here, so every main-process start runs the privacy-sensitive setup;
            // the flag turns any later outside call into a no-op.
            onPrivacyConsentGranted();
        }
    }

    public void onPrivacyConsentGranted() {
        if (privacySensitiveInitialized) {
            Log.i(TAG, "隐私敏感SDK已初始化，跳过重复初始化");
            return;
        }

        if (!isMainProcess()) {
            return;
        }

        Log.i(TAG, "=== 开始初始化隐私敏感SDK ===");

        try {
            String channel = getString(R.string.channel);
            // The app key and channel come from string resources; preInit is called before
            // device-ID collection starts below.
            UMConfigure.preInit(this, getString(R.string.um_appkey), channel);
            Log.i(TAG, "友盟 SDK 预初始化完成（不上报），channel:" + channel);
        } catch (Exception e) {
            Log.e(TAG, "友盟 SDK 预初始化失败", e);
        }

        try {
            DeviceIDManager.startCollectDeviceId();
            Log.i(TAG, "设备ID收集已启动");
        } catch (Exception e) {
            Log.e(TAG, "设备ID收集启动失败", e);
        }

        Log.i(TAG, "Taku SDK 初始化将延迟到服务端广告ID返回后执行");

        UserBehaviorTracker.getInstance().init(this);
        AdBehaviorTracker.getInstance().init(this);

        SharedPreferences prefs = getSharedPreferences("app_launch_prefs", Context.MODE_PRIVATE);
        // Example: on a fresh install the flag is false, so NOVEL_COLD_START is tracked and then
        // true is stored; the next process start tracks NOVEL_HOT_START. The event is tracked
        // before the flag is written.
        boolean hasLaunchedBefore = prefs.getBoolean("has_launched_before", false);

        PageEvent startTrigger = hasLaunchedBefore
                ? PageEvent.NOVEL_HOT_START
                : PageEvent.NOVEL_COLD_START;
        UserBehaviorTracker.getInstance().trackAppStart(startTrigger, "APP启动次数");

        if (!hasLaunchedBefore) {
            prefs.edit().putBoolean("has_launched_before", true).apply();
        }

        registerActivityLifecycleCallbacks(new AppActivityLifecycleCallbacks(this));

        // Runs before privacySensitiveInitialized is set, so the login chain starts even if a
        // later line throws.
        startLoginFlow();

        privacySensitiveInitialized = true;
        Log.i(TAG, "=== 隐私敏感SDK初始化完成 ===");
    }

    /**
     * First step of the login chain: the box id is requested asynchronously, and its callback
     * later leads to checkTokenAndLogin.
     */
    private void startLoginFlow() {
        DeviceIDManager.getBoxIdAsync(new LoginBoxIdCallback(this));
    }

    /**
     * A null or empty token goes straight to a fresh login. Otherwise the token is validated, and
     * the callback gets the same UserService that sent the request.
     */
    private void checkTokenAndLogin() {
        String token = TokenManager.getInstance(this).getToken();
        Log.d(TAG, "token: " + (token != null ? "存在" : "不存在"));
        if (token != null && !token.isEmpty()) {
            Log.i(TAG, "Token 存在，开始校验...");
            UserService userService = new UserService(this);
            userService.loginValidAndUmid(new TokenValidCallback(this, userService));
            return;
        }
        Log.i(TAG, "无有效 Token，开始登录");
        handleLogin();
    }

    /**
     * Requests the OAID asynchronously. When that lookup fails, the callback is expected to reach
     * fallbackToUmid through the accessor.
     */
    private void handleLogin() {
        DeviceIDManager.getOaidAsync(new LoginOaidCallback(this));
    }

    private void fallbackToUmid() {
        Log.i(TAG, "OAID 获取失败，初始化友盟获取 umID");
        // Umeng is initialised before the umid is requested, because the umid comes from that SDK.
        DeviceIDManager.initUMConfigure();
        DeviceIDManager.getUmidAsync(new LoginUmidCallback(this));
    }

    /**
     * If building the service or sending the request throws synchronously, the ad SDK is set up at
     * once with whatever ad ids are cached, so ads are not left uninitialised. In the normal path
     * the callback decides what happens next.
     */
    private void fetchSystemInfoAfterLogin() {
        try {
            SystemInfoService systemInfoService = new SystemInfoService(this);
            systemInfoService.getSystemInfo(new SystemInfoFetchCallback(this));
        } catch (Exception e) {
            Log.e(TAG, "获取系统信息异常", e);
            initTakuSDKAfterServerConfig();
        }
    }

    private void fetchWelfareConfigInBackground() {
        String configUrl = "https://config.example/raw/master/welfare.json";
        Tools.fetchWelfareConfig(configUrl, new WelfareConfigFetchCallback(this));
    }

    /**
     * The check-and-set runs under loginLock, so if the OAID and umid paths both arrive, only the
     * first starts a login. isLoginInProgress stays true until clearLoginInProgress is called, and
     * hasLoggedIn is never reset in this class, so later calls in the same process are skipped.
     */
    private void triggerLogin(String oaid, String umid, String boxId, int loginType) {
        synchronized (loginLock) {
            if (hasLoggedIn) {
                Log.i(TAG, "已登录过，跳过重复登录");
                return;
            }

            if (isLoginInProgress) {
                Log.i(TAG, "登录正在进行中，跳过重复请求");
                return;
            }

            isLoginInProgress = true;

            Log.i(TAG, "发起登录 - oaid: " + oaid + ", umid: " + umid + ", boxId: " + boxId + ", loginType: " + loginType
                    + ", cachedAdId: " + cachedAdId);
            UserService userService = new UserService(this);
            // The request is issued while the lock is held; cachedAdId is read at this moment.
            userService.login(oaid, umid, boxId, loginType, cachedAdId, new LoginResultCallback(this, userService));
        }
    }

    /**
     * Starts a new thread on each call, so the reflective call below never runs on the calling
     * thread.
     */
    private void callOpenAppAsync() {
        new Thread(() -> runOpenAppCallback()).start();
    }

    /**
     * Calls the private callOpenAppAfterLogin on a fresh UserService through reflection. A missing
     * method or an exception it throws (wrapped as InvocationTargetException) is only logged.
     */
    private void runOpenAppCallback() {
        try {
            UserService userService = new UserService(this);
            Method method = UserService.class.getDeclaredMethod("callOpenAppAfterLogin");
            method.setAccessible(true);
            method.invoke(userService);
        } catch (Exception e) {
            Log.e(TAG, "调用打开 APP 接口失败", e);
        }
    }

    /**
     * Reads the whole welfare.json asset and picks the entry for this build's channel and
     * sub-channel; an empty resource string counts as code 1. A non-numeric code throws
     * NumberFormatException, which the catch below logs, and nothing is written.
     */
    private void prepopulateWelfareConfigFromLocal() {
        try {
            java.io.InputStream is = getAssets().open("welfare.json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            String json = new String(buffer, "UTF-8");
            org.json.JSONObject allConfigs = new org.json.JSONObject(json);

            String codeStr = getString(R.string.channel);
            int channelCode = codeStr.isEmpty() ? 1 : Integer.parseInt(codeStr);
            String subStr = getString(R.string.sub_channel_id);
            int subCode = subStr.isEmpty() ? 1 : Integer.parseInt(subStr);

            org.json.JSONObject matched = Tools.matchWelfareConfig(allConfigs, channelCode, subCode);
            if (matched != null) {
                int maintab = matched.optInt("maintab", 0);
                // Commas are removed, so "1,1,0,1,1,1" is stored as "110111"; a missing key stores
                // "111111".
                String tabVisibility = matched.optString("tab", "111111").replace(",", "");
                String audioApi = matched.optString("AudioApi", "").trim();
                String novelApi = matched.optString("NovelApi", "").trim();

                android.content.SharedPreferences.Editor welfareEditor = getSharedPreferences("welfare_config_cache",
                        Context.MODE_PRIVATE).edit();
                welfareEditor.putInt("maintab", maintab);
                // Empty API URLs are not written, so a value cached earlier survives; maintab is
                // always written, 0 when missing.
                if (!audioApi.isEmpty()) {
                    welfareEditor.putString("AudioApi", audioApi);
                }
                if (!novelApi.isEmpty()) {
                    welfareEditor.putString("NovelApi", novelApi);
                }
                welfareEditor.apply();

                getSharedPreferences("welfare_webview_config", Context.MODE_PRIVATE)
                        .edit().putString("cached_tab_visibility", tabVisibility).apply();

                Log.i(TAG, "已从本地 welfare.json 预填充: maintab=" + maintab + ", tabVisibility="
                        + tabVisibility + ", AudioApi=" + audioApi + ", NovelApi="
                        + novelApi);
            } else {
                Log.w(TAG, "本地 welfare.json 中未找到匹配配置");
            }
        } catch (Exception e) {
            Log.e(TAG, "从本地 welfare.json 预填充配置失败", e);
        }
    }

    /**
     * Sets the splash, reward, banner and feed welfare values to 0 and turns splash ads off; the
     * interstitial value is left unchanged.
     */
    private void applyDefaultAdSwitchFallback() {
        AdConfig.setWelfareSplashAdValue(0);
        AdConfig.setWelfareRewardAdValue(0);
        AdConfig.setWelfareBannerAdValue(0);
        AdConfig.setWelfareFeedAdValue(0);
        AdConfig.ENABLE_SPLASH_ADS = false;
        Log.i(TAG, "使用保守默认值：所有福利控制广告已关闭");
    }

    /**
     * Prefers values cached in welfare_ad_config, then welfare.json, then the all-off defaults. A
     * splash value of -1 means nothing was cached. Example: a cache holding splash=1 but no reward
     * key gives reward=1, since missing cached keys default to 1.
     */
    private void applyWelfareAdSwitchFallback() {
        SharedPreferences welfarePrefs = getSharedPreferences("welfare_ad_config", Context.MODE_PRIVATE);
        int cachedSplash = welfarePrefs.getInt("welfare_splash_ad", -1);

        if (cachedSplash != -1) {
            int cachedReward = welfarePrefs.getInt("welfare_reward_ad", 1);
            int cachedBanner = welfarePrefs.getInt("welfare_banner_ad", 1);
            int cachedFeed = welfarePrefs.getInt("welfare_feed_ad", 1);
            int cachedInter = welfarePrefs.getInt("welfare_inter_ad", 1);
            Log.i(TAG,
                    "从缓存读取福利广告开关: inter=" + cachedInter + ", feed=" + cachedFeed
                            + ", banner=" + cachedBanner + ", reward=" + cachedReward
                            + ", splash=" + cachedSplash);
            AdConfig.setWelfareSplashAdValue(cachedSplash);
            AdConfig.setWelfareRewardAdValue(cachedReward);
            AdConfig.setWelfareBannerAdValue(cachedBanner);
            AdConfig.setWelfareFeedAdValue(cachedFeed);
            AdConfig.setWelfareInterAdValue(cachedInter);
        } else {
            try {
                java.io.InputStream is = getAssets().open("welfare.json");
                int size = is.available();
                byte[] buffer = new byte[size];
                is.read(buffer);
                is.close();
                String json = new String(buffer, "UTF-8");
                org.json.JSONObject allConfigs = new org.json.JSONObject(json);

                String codeStr = getString(R.string.channel);
                int channelCode = codeStr.isEmpty() ? 1 : Integer.parseInt(codeStr);
                String subStr = getString(R.string.sub_channel_id);
                int subCode = subStr.isEmpty() ? 1 : Integer.parseInt(subStr);

                org.json.JSONObject matched = Tools.matchWelfareConfig(allConfigs, channelCode, subCode);
                if (matched != null) {
                    // Defaults for keys missing from the matched entry: splash 0, the other four
                    // 1.
                    int localSplash = matched.optInt("splashAd", 0);
                    int localReward = matched.optInt("rewardAd", 1);
                    int localBanner = matched.optInt("bannerAd", 1);
                    int localFeed = matched.optInt("feedAd", 1);
                    int localInter = matched.optInt("interAd", 1);
                    Log.i(TAG, "从本地 welfare.json 读取广告开关: inter=" + localInter + ", feed=" + localFeed
                            + ", banner=" + localBanner + ", reward=" + localReward
                            + ", splash=" + localSplash);
                    AdConfig.setWelfareSplashAdValue(localSplash);
                    AdConfig.setWelfareRewardAdValue(localReward);
                    AdConfig.setWelfareBannerAdValue(localBanner);
                    AdConfig.setWelfareFeedAdValue(localFeed);
                    AdConfig.setWelfareInterAdValue(localInter);
                } else {
                    Log.w(TAG, "本地 welfare.json 中未找到匹配配置，使用默认值");
                    applyDefaultAdSwitchFallback();
                }
            } catch (Exception assetEx) {
                Log.e(TAG, "读取本地 welfare.json 失败: " + assetEx.getMessage(), assetEx);
                applyDefaultAdSwitchFallback();
            }
        }
    }

    private void handleLaunchMode() {
        // Read after loadLocalConfig in onCreate, so it reflects the local config or whatever
        // AdConfig holds by default.
        int statusType = AdConfig.getServerStatusType();
        Log.i(TAG, "当前启动模式 statusType: " + statusType);

        // 0 and 1 are handled the same way. Apart from the pre-ad cooldown check for 3, this switch
        // only logs.
        switch (statusType) {
            case 0:
            case 1:
                Log.i(TAG, "正常模式（statusType=" + statusType + "），直接进入主页");
                break;

            case 2:
                Log.i(TAG, "内置模式（statusType=2），广告页面内嵌");
                break;

            case 3:
                // When this returns true the pre-ad is treated as still cooling down and only a
                // skip is logged.
                boolean shouldSkipPreAd = AdConfigUtil.isPreAdActive();
                if (shouldSkipPreAd) {
                    Log.i(TAG, "外置模式（statusType=3），但在冷却时间内，跳过外置广告直接进入主页");
                } else {
                    Log.i(TAG, "外置模式（statusType=3），由 shared 模块 PreAdScreen 处理");
                }
                break;

            default:
                Log.i(TAG, "未知模式（statusType=" + statusType + "），使用默认行为");
                break;
        }
    }

    /**
     * Android calls onTerminate only in emulated process environments, never on production
     * devices, so this close event and flush seldom run; any exception is ignored.
     */
    @Override
    public void onTerminate() {
        super.onTerminate();
        try {
            UserBehaviorTracker.getInstance().trackBehavior(
                    PageEvent.APP_START_APP_PAGE,
                    UserBehaviorTracker.BehaviorModule.OTHER,
                    AnalyticsEvent.APP_CLOSE,
                    "APP关闭",
                    JumpTargetType.PAGE,
                    "APP关闭",
                    null, null, null, null, null);
            // Both trackers are flushed after the close event is queued, so that event is part of
            // what the user tracker flushes.
            UserBehaviorTracker.getInstance().flushPendingBehaviors();
            AdBehaviorTracker.getInstance().flushPendingBehaviors();
        } catch (Exception e) {
        }
    }

    /**
     * Only the moderate and low running levels are logged; this method frees nothing.
     */
    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        if (isMainProcess()) {
            if (level == ComponentCallbacks2.TRIM_MEMORY_RUNNING_MODERATE ||
                    level == ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW) {
                Log.w(TAG, "⚠️ 内存压力等级: " + level + ", 清理缓存资源");
            }
        }
    }

    @Override
    public ImageLoader newImageLoader() {
        // The disk cache lives in its own folder under the app cache directory, which the system
        // may clear.
        File cacheDir = new File(getCacheDir(), "coil_image_cache");

        // Memory cache up to 25% of the memory Coil considers available, with strong references
        // kept. The byte cap is 100 MiB (104,857,600 bytes). respectCacheHeaders(false) keeps
        // cached images regardless of HTTP cache headers.
        return new ImageLoader.Builder(this)
                .memoryCachePolicy(CachePolicy.ENABLED)
                .memoryCache(new MemoryCache.Builder(this)
                        .maxSizePercent(0.25)
                        .strongReferencesEnabled(true)
                        .build())
                .diskCachePolicy(CachePolicy.ENABLED)
                .diskCache(new DiskCache.Builder()
                        .directory(cacheDir)
                        .maxSizeBytes(100L * 1024L * 1024L)
                        .maxSizePercent(0.02)
                        .build())
                .respectCacheHeaders(false)
                .crossfade(true)
                .build();
    }
}
