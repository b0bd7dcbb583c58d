/*
 * Handles the result of checking a saved login token. On success it saves and broadcasts the shown
 * user id, calls DeviceIDManager.initUMConfigure only when umInit is set, marks the app logged in
 * under the shared login lock, requests user info and then fetches system info. On failure it
 * clears the token and starts the full login flow.
 */
package com.priratra.chengziqipao;

import android.content.Intent;
import android.util.Log;

import com.priratra.chengziqipao.api.manager.TokenManager;
import com.priratra.chengziqipao.api.model.LoginResponse;
import com.priratra.chengziqipao.api.service.UserService;
import com.priratra.chengziqipao.utils.DeviceIDManager;

public final class TokenValidCallback implements UserService.LoginValidCallback {
    public final MyApplication app;
    public final UserService userService;

    public TokenValidCallback(MyApplication myApplication, UserService userService) {
        this.app = myApplication;
        this.userService = userService;
    }

    @Override
    public final void onSuccess(LoginResponse loginResponse) {
        StringBuilder sb = new StringBuilder("✅ Token校验成功, showUserId: ");
        sb.append(loginResponse.getShowUserId());
        sb.append(", umInit: ");
        sb.append(loginResponse.isUmInit());
        Log.i("MyApplication", sb.toString());
        // A null or empty id skips both the preference write and the broadcast, so an id of ""
        // leaves any earlier user_uid in place.
        if (loginResponse.getShowUserId() != null && !loginResponse.getShowUserId().isEmpty()) {
            // Mode 0 is MODE_PRIVATE, and apply writes to disk asynchronously.
            this.app.getSharedPreferences("user_info", 0).edit().putString("user_uid", loginResponse.getShowUserId()).apply();
            Intent intent = new Intent("com.priratra.chengziqipao.USER_INFO_UPDATED");
            intent.putExtra("user_uid", loginResponse.getShowUserId());
            // Receivers of this action get the id in the user_uid extra.
            this.app.sendBroadcast(intent);
        }
        if (loginResponse.isUmInit()) {
            Log.i("MyApplication", "Token校验 umInit=true，初始化友盟SDK");
            DeviceIDManager.initUMConfigure();
        } else {
            Log.i("MyApplication", "Token校验 umInit=false，不初始化友盟（扣量）");
        }
        // Holding the lock MyApplication exposes serialises this change with other code that
        // synchronises on the same object.
        synchronized (MyApplication.getLoginLock()) {
            MyApplication.markLoggedIn();
        }
        Log.i("MyApplication", "✅ hasLoggedIn 已设置为 true（Token校验方式）");
        // A throw from findUserInfo is logged and swallowed, so accessFetchSystemInfoAfterLogin still
        // runs.
        try {
            this.userService.findUserInfo(new UserInfoFetchCallback());
        } catch (Exception e) {
            Log.e("MyApplication", "获取用户信息异常: " + e.getMessage());
        }
        // Runs on every success, once findUserInfo has returned or thrown.
        MyApplication.accessFetchSystemInfoAfterLogin(this.app);
    }

    @Override
    public final void onError(String str) {
        Log.w("MyApplication", "Token校验失败(" + str + ")，清除Token并走完整登录流程");
        // The token is cleared before the login flow starts, so that flow does not reuse the
        // rejected token.
        TokenManager.getInstance(this.app).clearToken();
        MyApplication.accessHandleLogin(this.app);
    }
}
