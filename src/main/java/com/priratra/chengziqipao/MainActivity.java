/*
 * Hosts the app's Compose activity and wires it into process-wide state: it publishes itself in
 * AppContextHolder.activity on create and resume, and clears that on destroy only if it is still
 * current. Back presses go first to the shared backPressHandler, and only unhandled ones count
 * toward a double-press exit. On create it also requests notification permission, fetches the
 * welfare config with a cache-busting URL and launches StartupTask; on destroy it reports the app
 * close.
 */
package com.priratra.chengziqipao;

import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.activity.ComponentActivity;
import androidx.activity.OnBackPressedCallback;
import androidx.compose.runtime.internal.StabilityInferred;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.WindowCompat;

import com.priratra.chengziqipao.api.service.UserService;
import com.priratra.chengziqipao.utils.Tools;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.GlobalScope;

@StabilityInferred(parameters = 0)
public final class MainActivity extends ComponentActivity {
    public final String TAG = "MainActivity";
    final String welfareGateSpName = "welfare_webview_config";
    private long lastBackPressTime = 0L;

    private final void prefetchWelfareGateConfig() {
        String url = "https://config.example/raw/master/welfare.json";
        // 追加时间戳参数，避免拿到缓存的配置
        String baseUrl = url + (url.contains("?") ? "&" : "?") + "_appFresh=" + System.currentTimeMillis();
        Tools.fetchWelfareConfig(baseUrl, new WelfareConfigHandler(this));
    }

    private final void requestPlaybackNotificationPermissionIfNeeded() {
        // POST_NOTIFICATIONS is a runtime permission only from API 33, so older devices skip the
        // request; 3078 is the request code returned with the result.
        if (Build.VERSION.SDK_INT >= 33 &&
                ContextCompat.checkSelfPermission(this, "android.permission.POST_NOTIFICATIONS") != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.POST_NOTIFICATIONS"}, 3078);
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Log.d(TAG, "MainActivity onCreate");
        AppContextHolder.activity = this;

        WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView()).setAppearanceLightStatusBars(true);


        requestPlaybackNotificationPermissionIfNeeded();

        // 注册返回键拦截回调，未被处理时双击退出
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public final void handleOnBackPressed() {
                // 先交给当前注册的返回处理
                boolean shown = false;
                BackPressHandler handler = AppContextHolder.backPressHandler;
                if (handler != null) {
                    shown = handler.invoke();
                }
                if (shown) {
                    // 已被处理，不退出
                    return;
                }
                // 双击退出
                long now = System.currentTimeMillis();
                // lastBackPressTime starts at 0, so the first press only sets it and shows the
                // toast; a second press 1500 ms later finishes, while one at 2500 ms restarts the
                // window with another toast.
                if (now - lastBackPressTime > 2000) {
                    lastBackPressTime = now;
                    Toast.makeText(MainActivity.this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                } else {
                    finish();
                }
            }
        });

        // 获取福利配置
        prefetchWelfareGateConfig();

        // 启动初始化
        BuildersKt.launch(GlobalScope.INSTANCE, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new StartupTask(this, null));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //退出事件，清理代码
        if (AppContextHolder.activity == this) {
            AppContextHolder.activity = null;
        }
        try {
            UserService userService = new UserService(this);
            userService.callCloseApp();
        } catch (Exception e) {
            Log.e(TAG, "关闭APP上报失败", e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        AppContextHolder.activity = this;
    }
}
