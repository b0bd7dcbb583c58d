package com.priratra.chengziqipao.utils;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.priratra.chengziqipao.api.manager.TokenManager;
import com.priratra.chengziqipao.api.util.HttpUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Sends ad events to the server in batches; a failed batch waits for the next flush. */
public final class AdBehaviorTracker {
    private static final String TAG = "AdBehaviorTracker";
    private static final String REPORT_URL = "https://api.example/api/novel/ad/behavior/report";
    private static final AdBehaviorTracker INSTANCE = new AdBehaviorTracker();
    private final List<Map<String, Object>> pending = new ArrayList<>();
    private Context context;

    public static AdBehaviorTracker getInstance() {
        return INSTANCE;
    }

    /** Gives the tracker the app, so reports carry the signed-in token. */
    public void init(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void track(Map<String, Object> event) {
        synchronized (pending) {
            pending.add(event);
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
                Log.i(TAG, "上报广告行为 " + batch.size() + " 条");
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
