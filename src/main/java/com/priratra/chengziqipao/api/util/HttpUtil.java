/*
 * Both entry points go through postJsonWithToken, which builds a UTF-8 JSON POST on the shared
 * HttpClients.client, enqueues it and returns at once without waiting for the reply.
 */
package com.priratra.chengziqipao.api.util;

import com.priratra.chengziqipao.HttpClients;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Asynchronous JSON POSTs. The callback runs on OkHttp's thread: onSuccess with the body of a 2xx
 * reply, onError with the status and body of any other reply, onFailure when no reply came.
 */
public final class HttpUtil {
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    public interface HttpCallback {
        void onSuccess(String responseBody);

        void onError(int statusCode, String error);

        void onFailure(Exception e);
    }

    private HttpUtil() {
    }

    public static void postJson(String url, String json, HttpCallback callback) {
        postJsonWithToken(url, json, null, callback);
    }

    public static void postJsonWithToken(String url, String json, String token, HttpCallback callback) {
        Request.Builder builder = new Request.Builder().url(url).post(RequestBody.create(json, JSON));
        // A null or empty token sends no header at all. For example, token "abc" gives "Bearer
        // abc".
        if (token != null && !token.isEmpty()) {
            builder.header("Authorization", "Bearer " + token);
        }
        HttpClients.client.newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure(e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // try-with-resources closes the response on every path, including a failed body
                // read, so its connection is released.
                try (Response r = response) {
                    // The whole body is read into memory before the status is checked, so an error
                    // reply passes its body text to onError.
                    String body = r.body() != null ? r.body().string() : "";
                    if (r.isSuccessful()) {
                        callback.onSuccess(body);
                    } else {
                        callback.onError(r.code(), body);
                    }
                } catch (IOException e) {
                    callback.onFailure(e);
                }
            }
        });
    }
}
