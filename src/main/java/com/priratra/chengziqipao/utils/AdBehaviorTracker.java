package com.priratra.chengziqipao.utils;

import java.util.Map;

/** Sends ad events to the server in batches; a failed batch waits for the next flush. */
public final class AdBehaviorTracker extends BatchReporter {
    private static final AdBehaviorTracker INSTANCE = new AdBehaviorTracker();

    private AdBehaviorTracker() {
        super("AdBehaviorTracker", "https://api.example/api/novel/ad/behavior/report", "广告行为");
    }

    public static AdBehaviorTracker getInstance() {
        return INSTANCE;
    }

    public void track(Map<String, Object> event) {
        queue(event);
    }
}
