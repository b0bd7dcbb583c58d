/*
 * Callback for the user-info request made after token validation. It only logs the outcome: an
 * info line on success, and an error line with the message on failure.
 */
package com.priratra.chengziqipao;

import android.util.Log;

import com.priratra.chengziqipao.api.service.UserService;

public final class UserInfoFetchCallback implements UserService.FindUserInfoCallback {
    public UserInfoFetchCallback() {
    }

    @Override
    public final void onSuccess(String str) {
        Log.i("MyApplication", "✅ 用户信息获取成功（Token校验后）");
    }

    @Override
    public final void onError(String str) {
        Log.e("MyApplication", "获取用户信息失败（Token校验后）: " + str);
    }
}
