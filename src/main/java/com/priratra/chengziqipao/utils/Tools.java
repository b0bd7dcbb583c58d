package com.priratra.chengziqipao.utils;

import com.priratra.chengziqipao.HttpClients;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/** Welfare config fetch and match, and small helpers. */
public final class Tools {
    public interface WelfareConfigCallback {
        void onSuccess(JSONObject json);

        void onFailure(String message);
    }

    private Tools() {
    }

    /** Fetches the welfare config file; the callback runs on OkHttp's thread. */
    public static void fetchWelfareConfig(String url, WelfareConfigCallback callback) {
        HttpClients.client.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure(String.valueOf(e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) {
                JSONObject json;
                try (Response r = response) {
                    if (!r.isSuccessful()) {
                        callback.onFailure("HTTP " + r.code());
                        return;
                    }
                    json = new JSONObject(r.body().string());
                } catch (Exception e) {
                    callback.onFailure(String.valueOf(e.getMessage()));
                    return;
                }
                callback.onSuccess(json);
            }
        });
    }

    /**
     * Picks this build's entry from the "configs" list of the welfare file: the one with the same
     * channel and subChannel, else the first with the same channel, else null.
     */
    public static JSONObject matchWelfareConfig(JSONObject all, int channel, int subChannel) {
        JSONArray configs = all == null ? null : all.optJSONArray("configs");
        if (configs == null) {
            return null;
        }
        JSONObject channelMatch = null;
        for (int i = 0; i < configs.length(); i++) {
            JSONObject entry = configs.optJSONObject(i);
            if (entry == null || entry.optInt("channel", -1) != channel) {
                continue;
            }
            if (entry.optInt("subChannel", -1) == subChannel) {
                return entry;
            }
            if (channelMatch == null) {
                channelMatch = entry;
            }
        }
        return channelMatch;
    }

    /** A fresh id that groups the requests of one ad load. */
    public static String generateGroupId() {
        return UUID.randomUUID().toString();
    }
}
