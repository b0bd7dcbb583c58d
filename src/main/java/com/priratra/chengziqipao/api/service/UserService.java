/*
 * Builds each request body from the package name and the numeric channel resource, posts it
 * through HttpUtil, and lets Reply unwrap the envelope before it hands data or an error text to
 * the caller. login and loginValidAndUmid share loginReply, which stores any non-empty token
 * returned, so later posts send it as a bearer token. Callbacks run on HttpUtil's background
 * thread, not the main thread.
 */
package com.priratra.chengziqipao.api.service;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.priratra.chengziqipao.R;
import com.priratra.chengziqipao.api.manager.TokenManager;
import com.priratra.chengziqipao.api.model.LoginResponse;
import com.priratra.chengziqipao.api.util.HttpUtil;
import com.priratra.chengziqipao.utils.DeviceIDManager;

/**
 * The user API: device sign-in, stored-token check, user info, the server ad config and the
 * open/close reports. Replies are {code, message, data}; code 200 or 0 is success.
 */
public class UserService {
    private static final String TAG = "UserService";
    private static final String BASE_URL = "https://api.example/api/novel";
    private final Context context;
    private final Gson gson = new Gson();

    public UserService(Context context) {
        // Uses the application context when there is one so that an activity is not held, and
        // falls back to the given context otherwise.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** Result of a sign-in or of the stored-token check. */
    public interface LoginValidCallback {
        void onSuccess(LoginResponse response);

        void onError(String error);
    }

    public interface FindUserInfoCallback {
        void onSuccess(String userInfo);

        void onError(String error);
    }

    /** Signs the device in by its ids and keeps the token it gets. */
    public void login(String oaid, String umid, String boxId, int loginType, int adId, LoginValidCallback callback) {
        JsonObject body = deviceBody();
        body.addProperty("oaid", oaid);
        body.addProperty("umid", umid);
        body.addProperty("boxId", boxId);
        body.addProperty("loginType", loginType);
        body.addProperty("adId", adId);
        // Sent without a token header, because the token is what this call obtains.
        HttpUtil.postJson(BASE_URL + "/user/login", body.toString(), loginReply(callback));
    }

    /** Checks the stored token (and reports the umid); an invalid token comes back as onError. */
    public void loginValidAndUmid(LoginValidCallback callback) {
        String token = TokenManager.getInstance(context).getToken();
        // Fails at once without any network call when nothing is stored, and an empty string
        // counts as missing.
        if (token == null || token.isEmpty()) {
            callback.onError("no token");
            return;
        }
        JsonObject body = deviceBody();
        body.addProperty("umid", DeviceIDManager.umid);
        HttpUtil.postJsonWithToken(BASE_URL + "/user/loginValidAndUmid", body.toString(), token, loginReply(callback));
    }

    public void findUserInfo(FindUserInfoCallback callback) {
        post("/user/findUserInfo", new Reply() {
            @Override
            void ok(JsonElement data) {
                // A missing data field gives an empty string, while an explicit JSON null gives
                // the text "null".
                callback.onSuccess(data == null ? "" : data.toString());
            }

            @Override
            void failed(String error) {
                callback.onError(error);
            }
        });
    }

    /** Fetches the server ad config at start; its button cooldown replaces the local one. */
    public void fetchAdConfig() {
        post("/ad/getAdConfig", new Reply() {
            @Override
            void ok(JsonElement data) {
                // The stored cooldown changes only when data is an object holding buttonCooldown.
                // A non-numeric value throws inside ok, which Reply.onSuccess catches and routes
                // to failed, so it is only logged.
                if (data != null && data.isJsonObject() && data.getAsJsonObject().has("buttonCooldown")) {
                    context.getSharedPreferences("ad_config_prefs", Context.MODE_PRIVATE).edit()
                            .putInt("button_cooldown", data.getAsJsonObject().get("buttonCooldown").getAsInt()).apply();
                }
            }

            @Override
            void failed(String error) {
                Log.w(TAG, "广告配置拉取失败: " + error);
            }
        });
    }

    /** The "app opened" report; called by reflection once signed in. */
    private void callOpenAppAfterLogin() {
        post("/user/openApp", logOnly("openApp"));
    }

    public void callCloseApp() {
        post("/user/closeApp", logOnly("closeApp"));
    }

    private JsonObject deviceBody() {
        JsonObject body = new JsonObject();
        body.addProperty("pkgName", context.getPackageName());
        // parseInt throws on the calling thread before any request is sent if the channel resource
        // is not a whole number.
        body.addProperty("channel", Integer.parseInt(context.getString(R.string.channel)));
        return body;
    }

    private void post(String path, Reply reply) {
        // The stored token may be null. HttpUtil then adds no Authorization header, so the post
        // still goes out rather than failing here.
        HttpUtil.postJsonWithToken(BASE_URL + path, deviceBody().toString(), TokenManager.getInstance(context).getToken(), reply);
    }

    private HttpUtil.HttpCallback loginReply(LoginValidCallback callback) {
        return new Reply() {
            @Override
            void ok(JsonElement data) {
                // Gson returns null for null or JSON-null data, and that case is reported as an
                // empty reply.
                LoginResponse response = gson.fromJson(data, LoginResponse.class);
                if (response == null) {
                    callback.onError("empty login reply");
                    return;
                }
                // A reply without a token still counts as success and leaves the stored token
                // unchanged.
                if (response.getToken() != null && !response.getToken().isEmpty()) {
                    TokenManager.getInstance(context).saveToken(response.getToken());
                }
                callback.onSuccess(response);
            }

            @Override
            void failed(String error) {
                callback.onError(error);
            }
        };
    }

    private static Reply logOnly(String name) {
        return new Reply() {
            @Override
            void ok(JsonElement data) {
                Log.i(TAG, name + " 上报成功");
            }

            @Override
            void failed(String error) {
                Log.w(TAG, name + " 上报失败: " + error);
            }
        };
    }

    /** Unwraps the {code, message, data} envelope. */
    private abstract static class Reply implements HttpUtil.HttpCallback {
        abstract void ok(JsonElement data);

        abstract void failed(String error);

        @Override
        public void onSuccess(String responseBody) {
            try {
                JsonObject reply = JsonParser.parseString(responseBody).getAsJsonObject();
                // A missing code becomes -1, so a reply such as {"data":{}} fails with "code -1".
                int code = reply.has("code") ? reply.get("code").getAsInt() : -1;
                if (code == 200 || code == 0) {
                    ok(reply.get("data"));
                } else {
                    failed(reply.has("message") ? reply.get("message").getAsString() : "code " + code);
                }
            } catch (RuntimeException e) {
                failed("bad reply: " + e.getMessage());
            }
        }

        @Override
        public void onError(int statusCode, String error) {
            failed("HTTP " + statusCode + ": " + error);
        }

        @Override
        public void onFailure(Exception e) {
            // String.valueOf turns a null exception message into "null" instead of throwing.
            failed(String.valueOf(e.getMessage()));
        }
    }
}
