/*
 * Keeps one shared user ad configuration and looks up the interstitial settings for a page code in
 * it. setUserAdConfig stores the configuration and logs its page list. findPositionByCode then
 * searches two places in order, first the list of page maps and then the array of position
 * configs, logging each step. Until a configuration is set, every lookup returns null.
 */
package com.priratra.chengziqipao;

import android.util.Log;

import java.util.Map;

public final class InterstitialPositionManager {
    private static final String TAG = "InterstitialPositionManager";
    /**
     * Volatile so that a thread reading the field outside the lock sees a fully built instance.
     */
    public static volatile InterstitialPositionManager instance;
    public com.priratra.chengziqipao.api.model.SystemInfoResponse.UserAdConfig userAdConfig;

    /**
     * Double-checked locking: the second null check inside the lock stops two threads that both
     * saw null from creating two instances.
     */
    public static InterstitialPositionManager getInstance() {
        if (instance == null) {
            synchronized (InterstitialPositionManager.class) {
                if (instance == null) {
                    instance = new InterstitialPositionManager();
                }
            }
        }
        return instance;
    }

    /**
     * 根据 code 查找对应的插屏配置
     *
     * @param code 页面代码
     * @return 找到的配置对象，未找到返回 null
     */
    public final com.priratra.chengziqipao.api.model.SystemInfoResponse.UserAdConfig.InterstitialPositionConfig findPositionByCode(String code) {
        // Only the configuration is checked here. code must be non-null, because both searches
        // below call code.equals.
        if (userAdConfig == null) {
            Log.d(TAG, "findPositionByCode - currentUserAdConfig 或 code 为 null: " +
                    (userAdConfig == null ? "currentUserAdConfig is null" : "code=" + code));
            return null;
        }

        // 首先在 pageInterstitialPages 中查找
        Object[] pageInterstitialPages = userAdConfig.getPageInterstitialPages();
        Log.d(TAG, "findPositionByCode - pageInterstitialPages 长度：" + 
              (pageInterstitialPages != null ? pageInterstitialPages.length : "null"));
        
        // Entries that are not Maps are skipped, and the first map whose pageCode equals code
        // wins. pageCode and pageName must be Strings, or the casts throw.
        if (pageInterstitialPages != null && pageInterstitialPages.length > 0) {
            for (Object obj : pageInterstitialPages) {
                if (obj instanceof Map) {
                    Map page = (Map)obj;
                    String pageCode = (String) page.get("pageCode");
                    String pageName = (String) page.get("pageName");
                    
                    Log.d(TAG, "findPositionByCode - 遍历到页面：code=" + pageCode + ", name=" + pageName);
                    
                    if (code.equals(pageCode)) {
                        Log.d(TAG, "findPositionByCode - 找到匹配页面：" + code);
                        
                        // 构造一个 InterstitialPositionConfig 对象返回
                        com.priratra.chengziqipao.api.model.SystemInfoResponse.UserAdConfig.InterstitialPositionConfig config =
                            new com.priratra.chengziqipao.api.model.SystemInfoResponse.UserAdConfig.InterstitialPositionConfig();
                        // Returns a newly built config rather than an entry from the array below.
                        // If "home" appears in both lists, this branch returns enabled 1 even when
                        // the array's entry for "home" holds a different enabled value.
                        config.setCode(pageCode);
                        config.setName(pageName);
                        config.setEnabled(1); // 在 pageInterstitialPages 中的都是启用的
                        return config;
                    }
                }
            }
        } else {
            Log.d(TAG, "findPositionByCode - pageInterstitialPages 为空或不合法");
        }

        // 如果 pageInterstitialPages 中没找到，再在 interstitialPositionConfig 中查找
        com.priratra.chengziqipao.api.model.SystemInfoResponse.UserAdConfig.InterstitialPositionConfig[] configs = userAdConfig.getInterstitialPositionConfig();
        Log.d(TAG, "findPositionByCode - interstitialPositionConfig 长度：" + 
              (configs != null ? configs.length : "null"));
        
        // Reached when the page list is null, empty or has no match. Null array elements are
        // skipped, and the matching element is returned with its own enabled value.
        if (configs != null && configs.length > 0) {
            for (com.priratra.chengziqipao.api.model.SystemInfoResponse.UserAdConfig.InterstitialPositionConfig config : configs) {
                if (config != null && code.equals(config.getCode())) {
                    Log.d(TAG, "findPositionByCode - 在 interstitialPositionConfig 中找到匹配页面：" + code + ", enabled=" + config.getEnabled());
                    return config;
                }
            }
        }
        
        Log.d(TAG, "findPositionByCode - 未找到页面：" + code);
        return null;
    }

    /**
     * 设置当前用户的广告配置
     *
     * @param config 广告配置
     */
    public final void setUserAdConfig(com.priratra.chengziqipao.api.model.SystemInfoResponse.UserAdConfig config) {
        // config must be non-null: it is stored first, and the toString call below throws on null
        // after the field has already been set.
        this.userAdConfig = config;
        Log.d(TAG, "设置当前用户广告配置：" + config.toString());
        Object[] pageInterstitialPages = config.getPageInterstitialPages();
        Log.d(TAG, "=== pageInterstitialPages 详情 ===");
        Log.d(TAG, "pageInterstitialPages 长度：" + (pageInterstitialPages != null ? pageInterstitialPages.length : "null"));
        
        // Logs each map entry with its position; entries that are not maps are skipped without a
        // log line.
        if (pageInterstitialPages != null && pageInterstitialPages.length > 0) {
            for (int i = 0; i < pageInterstitialPages.length; i++) {
                Object obj = pageInterstitialPages[i];
                if (obj instanceof Map) {
                    Map page = (Map)obj;
                    String code = (String) page.get("pageCode");
                    String name = (String) page.get("pageName");
                    Log.d(TAG, "  [" + i + "] code=" + code + ", name=" + name);
                }
            }
        }
        Log.d(TAG, "========================");
    }
}
