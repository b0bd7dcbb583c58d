package com.priratra.chengziqipao.utils;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.priratra.chengziqipao.AnalyticsEvent;
import com.priratra.chengziqipao.JumpTargetType;
import com.priratra.chengziqipao.PageEvent;
import com.priratra.chengziqipao.api.manager.TokenManager;
import com.priratra.chengziqipao.api.util.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Collects user behaviour events (page, module, event, target) and sends them in one batch when
 * flushed; a failed batch is queued again for the next flush.
 */
public final class UserBehaviorTracker {
    private static final String TAG = "UserBehaviorTracker";
    private static final String REPORT_URL = "https://api.example/api/novel/behavior/report";
    private static final UserBehaviorTracker INSTANCE = new UserBehaviorTracker();
    private final List<Map<String, Object>> pending = new ArrayList<>();
    private Context context;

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

    public void init(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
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
        synchronized (pending) {
            pending.add(e);
        }
    }

    public void flushPendingBehaviors() {
        List<Map<String, Object>> batch;
        synchronized (pending) {
            if (pending.isEmpty()) {
                return;
            }
            batch = new ArrayList<>(pending);
            pending.clear();
        }
        JsonObject body = new JsonObject();
        body.add("events", new Gson().toJsonTree(batch));
        String token = context == null ? null : TokenManager.getInstance(context).getToken();
        HttpUtil.postJsonWithToken(REPORT_URL, body.toString(), token, new HttpUtil.HttpCallback() {
            @Override
            public void onSuccess(String responseBody) {
                Log.i(TAG, "上报行为 " + batch.size() + " 条");
            }

            @Override
            public void onError(int statusCode, String error) {
                requeue(batch);
            }

            @Override
            public void onFailure(Exception e) {
                requeue(batch);
            }
        });
    }

    private void requeue(List<Map<String, Object>> batch) {
        synchronized (pending) {
            pending.addAll(0, batch);
        }
    }
}
