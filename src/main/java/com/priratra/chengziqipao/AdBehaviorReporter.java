/*
 * Builds one ad event as an ordered map of its fields plus the current time, hands it to the
 * shared AdBehaviorTracker and then asks that tracker to flush its pending behaviors.
 */
package com.priratra.chengziqipao;

import com.priratra.chengziqipao.utils.AdBehaviorTracker;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reports one ad event to the server. adType: 1 rewarded video, 4 interstitial, 7 banner; event: 1 request,
 * 2 show, 3 skip, 4 close, 5 click.
 */
public final class AdBehaviorReporter {
    private AdBehaviorReporter() {
    }

    public static void reportAdBehavior(int adType, int event, String appOrSessionId, String groupId, String requestId,
            String placementId, String networkName, double ecpm, String triggerPoint, boolean firstRequest,
            int sceneType, int sceneIndex, String showId) {
        // A LinkedHashMap keeps the keys in insertion order, so the event's fields stay in the
        // order put here; the appOrSessionId argument is stored under the key sessionId.
        Map<String, Object> e = new LinkedHashMap<>();
        e.put("adType", adType);
        e.put("event", event);
        e.put("sessionId", appOrSessionId);
        e.put("groupId", groupId);
        e.put("requestId", requestId);
        e.put("placementId", placementId);
        e.put("networkName", networkName);
        e.put("ecpm", ecpm);
        e.put("triggerPoint", triggerPoint);
        e.put("firstRequest", firstRequest);
        e.put("sceneType", sceneType);
        e.put("sceneIndex", sceneIndex);
        e.put("showId", showId);
        // The timestamp is taken when the event is built, in milliseconds since the epoch, not
        // when the tracker later flushes it.
        e.put("time", System.currentTimeMillis());
        AdBehaviorTracker tracker = AdBehaviorTracker.getInstance();
        tracker.track(e);
        // Flushing right after track asks the tracker to deliver this event now rather than leave
        // it with later pending ones.
        tracker.flushPendingBehaviors();
    }
}
