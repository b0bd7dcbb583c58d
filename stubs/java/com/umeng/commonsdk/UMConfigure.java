// Stand-in for the Umeng analytics SDK's set-up (com.umeng.commonsdk.UMConfigure): records the pre-init, reports nothing.
package com.umeng.commonsdk;

import android.content.Context;

public final class UMConfigure {
    public static volatile String appKey;
    public static volatile String channel;

    private UMConfigure() {
    }

    public static void preInit(Context context, String key, String channelName) {
        appKey = key;
        channel = channelName;
    }
}
