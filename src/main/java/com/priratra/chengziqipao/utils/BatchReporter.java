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

/** Queues events and sends them to the server in one batch when flushed; a failed batch waits for the next flush. */
public abstract class BatchReporter {
    private final String tag;
    private final String reportUrl;
    private final String label;
    private final List<Map<String, Object>> pending = new ArrayList<>();
    private Context context;

    BatchReporter(String tag, String reportUrl, String label) {
        this.tag = tag;
        this.reportUrl = reportUrl;
        this.label = label;
    }

    /** Gives the reporter the app, so reports carry the signed-in token. */
    public void init(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    void queue(Map<String, Object> event) {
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
        HttpUtil.postJsonWithToken(reportUrl, body.toString(), token, new HttpUtil.HttpCallback() {
            @Override
            public void onSuccess(String responseBody) {
                Log.i(tag, "上报" + label + " " + batch.size() + " 条");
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
