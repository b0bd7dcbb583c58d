// Stand-in for the AnyThink/Taku ad SDK's entry point (com.anythink.core.api.ATSDK): records what the app starts it with.
package com.anythink.core.api;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public final class ATSDK {
    public static volatile String appId;
    public static volatile String appKey;
    public static volatile boolean networkLogDebug;
    public static final Map<String, Object> customMap = new HashMap<>();
    public static final Map<String, Map<String, Object>> placementCustomMaps = new HashMap<>();

    private ATSDK() {
    }

    public static void setNetworkLogDebug(boolean debug) {
        networkLogDebug = debug;
    }

    public static void init(Context context, String id, String key) {
        appId = id;
        appKey = key;
    }

    public static synchronized void initCustomMap(Map<String, Object> map) {
        customMap.clear();
        customMap.putAll(map);
    }

    public static synchronized void initPlacementCustomMap(String placementId, Map<String, Object> map) {
        placementCustomMaps.put(placementId, new HashMap<>(map));
    }
}
