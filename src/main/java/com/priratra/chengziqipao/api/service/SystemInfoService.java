/*
 * Fetches start-up configuration from the backend and applies it. The app's package name and the
 * numeric channel resource form a JSON request, which is posted with the stored token when one
 * exists. handleResponse parses the reply, caches it in MyApplication, passes the server ad IDs to
 * AdConfigUtil, starts the ad SDK initialisation and selects a user ad config before calling
 * onSuccess. Request-building, HTTP, business-code and parse failures call onError and then the
 * fallback init method, so the MyApplication SDK init call still runs; a missing package name only
 * reports the error.
 */
package com.priratra.chengziqipao.api.service;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.google.gson.Gson;
import com.priratra.chengziqipao.AdConfig;
import com.priratra.chengziqipao.MyApplication;
import com.priratra.chengziqipao.R;
import com.priratra.chengziqipao.api.manager.TokenManager;
import com.priratra.chengziqipao.api.model.SystemInfoRequest;
import com.priratra.chengziqipao.api.model.SystemInfoResponse;
import com.priratra.chengziqipao.api.util.HttpUtil;

import app.ads3.AdConfigUtil;

/**
 * 启动加载系统初始化信息服务
 * 用于应用启动时获取系统配置信息
 */
public class SystemInfoService {
    private static final String TAG = "SystemInfoService";
    private Context context;
    private Gson gson;
    
    /**
     * The context must not be null: it supplies the channel string, the package lookup and
     * TokenManager. One Gson instance serves both the request and the replies.
     */
    public SystemInfoService(Context context) {
        this.context = context;
        this.gson = new Gson();
    }
    
    /**
     * 系统初始化信息回调接口
     */
    public interface SystemInfoCallback {
        /**
         * onSuccess receives the parsed response only when its code is 200 or 0; every other
         * outcome that reaches the callback goes to onError with a readable message.
         */
        void onSuccess(SystemInfoResponse response);
        void onError(String error);
    }
    
    /**
     * 获取系统初始化信息
     * @param callback 回调接口
     */
    public void getSystemInfo(SystemInfoCallback callback) {
        // A null callback is only logged: no request is sent and no SDK init is requested.
        if (callback == null) {
            Log.e(TAG, "Callback cannot be null");
            return;
        }
        
        try {
            // 获取应用包名
            String pkgName = getAppPackageName();
            // Null comes back only when the package lookup throws NameNotFoundException; unlike
            // the other failures, this path does not request the fallback init.
            if (pkgName == null) {
                callback.onError("无法获取应用包名");
                return;
            }
            
            // 构造请求参数
            int channel = Integer.parseInt(context.getString(R.string.channel));
            // The parse above throws NumberFormatException for a non-numeric channel string, which
            // is caught at the bottom and reported as a request-building failure.
            Log.i(TAG, "使用 channel 配置：" + channel);
            SystemInfoRequest request = new SystemInfoRequest(pkgName, channel);
            
            // 转换为 JSON 字符串
            String requestJson = gson.toJson(request);
            
            // 打印API调试信息
            Log.i(TAG, "=== 开始获取系统初始信息 ===");
            Log.i(TAG, "请求URL: https://api.example/api/novel/system/loadingInitialSystemInfo");
            Log.i(TAG, "请求体: " + requestJson);
            
            // 尝试获取Token，如果有则使用带Token的请求
            String token = TokenManager.getInstance(context).getToken();
            // A null or empty token selects the plain post; both branches share the same success
            // and failure handling.
            if (token != null && !token.isEmpty()) {
                Log.i(TAG, "使用Token发起请求");
                HttpUtil.postJsonWithToken("https://api.example/api/novel/system/loadingInitialSystemInfo", requestJson, token, new HttpUtil.HttpCallback() {
                    @Override
                    public void onSuccess(String responseBody) {
                        handleResponse(responseBody, callback);
                    }

                    @Override
                    public void onError(int statusCode, String error) {
                        // The status code is carried into the caller's message, so a 500 reply
                        // yields a message containing [500].
                        Log.e(TAG, "系统初始信息获取失败，错误码: " + statusCode + ", 错误信息: " + error);
                        callback.onError("请求失败 [" + statusCode + "]: " + error);
                        // HTTP错误也主动触发兜底初始化
                        fallbackInitTakuSDK();
                    }

                    @Override
                    public void onFailure(Exception e) {
                        Log.e(TAG, "系统初始信息请求失败: " + e.getMessage(), e);
                        callback.onError("网络请求失败: " + e.getMessage());
                        // 异常情况也主动触发兜底初始化
                        fallbackInitTakuSDK();
                    }
                });
            } else {
                Log.w(TAG, "未找到有效Token，使用普通请求");
                HttpUtil.postJson("https://api.example/api/novel/system/loadingInitialSystemInfo", requestJson, new HttpUtil.HttpCallback() {
                    @Override
                    public void onSuccess(String responseBody) {
                        handleResponse(responseBody, callback);
                    }

                    @Override
                    public void onError(int statusCode, String error) {
                        Log.e(TAG, "系统初始信息获取失败，错误码: " + statusCode + ", 错误信息: " + error);
                        callback.onError("请求失败 [" + statusCode + "]: " + error);
                        // HTTP错误也主动触发兜底初始化
                        fallbackInitTakuSDK();
                    }

                    @Override
                    public void onFailure(Exception e) {
                        Log.e(TAG, "系统初始信息请求失败: " + e.getMessage(), e);
                        callback.onError("网络请求失败: " + e.getMessage());
                        // 异常情况也主动触发兜底初始化
                        fallbackInitTakuSDK();
                    }
                });
            }
            
        } catch (Exception e) {
            Log.e(TAG, "构造系统初始信息请求失败: " + e.getMessage(), e);
            callback.onError("构造请求失败: " + e.getMessage());
            // 构造请求异常也主动触发兜底初始化
            fallbackInitTakuSDK();
        }
    }
    
    /**
     * 处理 API 响应
     */
    private void handleResponse(String responseBody, SystemInfoCallback callback) {
        // Anything thrown in this try ends in the catch below, which calls onError and the
        // fallback init. That includes a null parse result (Gson returns null for an empty body)
        // and an exception from callback.onSuccess.
        try {
            // 打印完整的API返回结果用于调试
            Log.i(TAG, "=== 系统初始信息API响应 ===");
            Log.i(TAG, "响应体: " + responseBody);
            Log.i(TAG, "========================");
            
            // 解析响应
            SystemInfoResponse response = gson.fromJson(responseBody, SystemInfoResponse.class);
            
            // 记录API调试信息
            Log.i(TAG, "响应码: " + response.getCode());
            Log.i(TAG, "响应消息: " + response.getMessage());
            
            // Both 200 and 0 count as success; any other code, for example 401, takes the else
            // branch with the server's message.
            if (response.getCode() == 200 || response.getCode() == 0) {
                Log.i(TAG, "✅ 系统初始信息获取成功");

                // 缓存完整的 SystemInfoResponse
                MyApplication.setSystemInfoResponse(response);

                // 动态应用服务端广告ID配置（从 loadingInitialSystemInfo API 获取）
                try {
                    // The ad IDs are applied before the init call below, so the init sees them
                    // when the server sent them; a failure here is logged and the init still runs.
                    applyServerAdConfig(response);
                } catch (Exception e) {
                    Log.e(TAG, "应用服务端广告ID异常，但不影响主流程", e);
                    // 即使应用失败也继续
                }
                
                // 触发 Taku SDK 初始化（应用服务端广告ID后，或即使应用失败也触发）
                try {
                    MyApplication.getContext().initTakuSDKAfterServerConfig();
                    Log.i(TAG, "✅ Taku SDK 初始化已触发（服务端广告ID就绪后）");
                } catch (Exception e) {
                    Log.e(TAG, "❌ 触发 Taku SDK 初始化失败", e);
                    // 即使触发失败也继续
                }
                
                // 更新用户广告配置
                if (response.getData() != null) {
                    // 优先使用userAdConfigNormal，如果为null则使用userAdConfigMember
                    SystemInfoResponse.UserAdConfig config = response.getData().getUserAdConfigNormal();
                    // The normal config wins, and the member config is used only when the normal
                    // one is null. When data is null, no ad config is set but onSuccess still
                    // fires.
                    if (config == null) {
                        config = response.getData().getUserAdConfigMember();
                    }
                    
                    if (config != null) {
                        // 更新AdConfig类中的广告配置
                        AdConfig.setCurrentUserAdConfig(config);
                        Log.i(TAG, "用户广告配置已更新 (userType=" + config.getUserType() + ")");
                    } else {
                        Log.w(TAG, "⚠️ 服务器返回了 data 但 userAdConfigNormal 和 userAdConfigMember 均为 null");
                    }
                }
                
                // Called only after the response is cached in MyApplication, so code run from the
                // callback can read it there.
                callback.onSuccess(response);
            } else {
                Log.e(TAG, "❌ 系统初始信息获取失败");
                Log.e(TAG, "错误码: " + response.getCode());
                Log.e(TAG, "错误消息: " + response.getMessage());
                // On a business error the response is not cached and no server ad IDs are applied
                // before the fallback init.
                callback.onError("API返回错误: " + response.getMessage());
                // API业务错误也主动触发兜底初始化
                fallbackInitTakuSDK();
            }
            
        } catch (Exception e) {
            Log.e(TAG, "解析系统初始信息响应失败: " + e.getMessage(), e);
            callback.onError("解析响应失败: " + e.getMessage());
            // 解析异常也主动触发兜底初始化
            fallbackInitTakuSDK();
        }
    }

    /**
     * 降级方案：主动触发 Taku SDK 初始化
     */
    private void fallbackInitTakuSDK() {
        // Exceptions from the init call are logged and swallowed, so this method never throws back
        // into the HTTP callbacks or the catch blocks.
        try {
            MyApplication.getContext().initTakuSDKAfterServerConfig();
            Log.i(TAG, "✅ Taku SDK 初始化已触发（降级使用本地配置）");
        } catch (Exception e) {
            Log.e(TAG, "❌ 降级触发 Taku SDK 初始化失败", e);
        }
    }
    
    /**
     * 将服务端返回的 AdInfo 广告ID应用到 PlacementIdUtil
     * @param response 系统初始信息响应
     */
    private void applyServerAdConfig(SystemInfoResponse response) {
        try {
            // 检查是否有 AdInfo
            if (response.getData() == null || response.getData().getAd() == null) {
                // With no data or no ad block, AdConfigUtil is not called and whatever IDs it
                // already holds stay in place.
                Log.i(TAG, "服务端未返回 AdInfo，广告ID保持使用本地 placementId.json");
                return;
            }
            
            // The six IDs are passed in the order app ID, key, splash, reward, interstitial,
            // banner.
            SystemInfoResponse.SystemInfoAd ad = response.getData().getAd();
            
            Log.i(TAG, "=== 将服务端广告ID应用到 PlacementIdUtil ===");
            
            // 信息流广告ID会被读取，但不参与配置
            ad.getFeedId();
            // 使用 AdConfigUtil 统一配置服务端广告ID
            AdConfigUtil.configureServerAds(
                ad.getAppId(),
                ad.getTakuKey(),
                ad.getSplashId(),
                ad.getRewardId(),
                ad.getInterstitialId(),
                ad.getBannerId()
            );
            
            Log.i(TAG, "=== 服务端广告ID应用完成 ===");
            
        } catch (Exception e) {
            Log.e(TAG, "应用服务端广告ID异常", e);
            // 不抛出异常，避免影响主流程
        }
    }
    
    /**
     * 获取应用包名
     */
    private String getAppPackageName() {
        try {
            // Only NameNotFoundException is caught here; any other exception propagates to the
            // catch in getSystemInfo.
            android.content.pm.PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                context.getPackageName(), 0);
            return packageInfo.packageName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "获取包名失败", e);
            return null;
        }
    }
}
