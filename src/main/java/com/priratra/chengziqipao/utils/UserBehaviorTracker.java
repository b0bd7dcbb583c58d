package com.priratra.chengziqipao.utils;

import com.priratra.chengziqipao.AnalyticsEvent;
import com.priratra.chengziqipao.JumpTargetType;
import com.priratra.chengziqipao.PageEvent;

import java.util.HashMap;
import java.util.Map;

/**
 * Collects user behaviour events (page, module, event, target) and sends them in one batch when
 * flushed; a failed batch is queued again for the next flush.
 */
public final class UserBehaviorTracker extends BatchReporter {
    private static final UserBehaviorTracker INSTANCE = new UserBehaviorTracker();

    private UserBehaviorTracker() {
        super("UserBehaviorTracker", "https://api.example/api/novel/behavior/report", "行为");
    }

    /** The part of the app an event comes from. */
    public enum BehaviorModule {
        STORE, BOOKSHELF, OTHER
    }

    public static UserBehaviorTracker getInstance() {
        return INSTANCE;
    }

    /** A scheduled flush. */
    public static void runScheduledTask(UserBehaviorTracker tracker) {
        tracker.flushPendingBehaviors();
    }

    public void trackAppStart(PageEvent trigger, String name) {
        trackBehavior(trigger, BehaviorModule.OTHER, AnalyticsEvent.APP_START, name, JumpTargetType.PAGE, name,
                null, null, null, null, null);
    }

    public void trackBehavior(PageEvent page, BehaviorModule module, AnalyticsEvent event, String name,
            JumpTargetType targetType, String targetName, String targetId, String bookId, String chapterId,
            String duration, String extra) {
        Map<String, Object> e = new HashMap<>();
        e.put("page", page.pageName);
        e.put("module", module.name());
        e.put("event", event.name());
        e.put("name", name);
        e.put("targetType", targetType.value);
        e.put("targetName", targetName);
        e.put("targetId", targetId);
        e.put("bookId", bookId);
        e.put("chapterId", chapterId);
        e.put("duration", duration);
        e.put("extra", extra);
        e.put("time", System.currentTimeMillis());
        queue(e);
    }
}
