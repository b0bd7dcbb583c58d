/*
 * Runnable that performs one ad-manager step chosen by kind. The steps are: start ads; close the
 * dialog and report completion; go to the home screen and end the process; check progress against
 * the target; refresh the progress dialog; and a delayed completion notice. When kind 3 finds the
 * target reached, it closes the dialog and queues kind 5 on the UI thread. Kind 5 posts kind 6
 * after 500 ms, so the listener hears of completion half a second after the dialog closes.
 */
package com.priratra.chengziqipao;

import android.content.Intent;
import android.os.Handler;
import android.os.Process;
import android.util.Log;

public final class BuiltInAdRunnable implements Runnable {
    public final int kind;
    public final BuiltInAdManager manager;

    public BuiltInAdRunnable(BuiltInAdManager builtInAdManager, int kind) {
        this.kind = kind;
        this.manager = builtInAdManager;
    }

    @Override
    public final void run() {
        BuiltInAdManager builtInAdManager = this.manager;
        switch (this.kind) {
            case 0:
                BuiltInAdManager.startAds(builtInAdManager);
                break;
            case 1:
                // Kind 1 closes the dialog and notifies the listener right away, without the delay
                // that kinds 5 and 6 add.
                builtInAdManager.dismissAdsDialog();
                AdCompleteListener listener = builtInAdManager.adCompleteListener;
                if (listener != null) {
                    listener.onAdComplete();
                }
                break;
            case 2:
                Intent intent = new Intent("android.intent.action.MAIN");
                intent.addCategory("android.intent.category.HOME");
                intent.setFlags(268435456);
                // The home screen is started first, then the activity is finished, then this
                // process is killed and the VM exits.
                builtInAdManager.activity.startActivity(intent);
                builtInAdManager.activity.finish();
                Process.killProcess(Process.myPid());
                System.exit(0);
                break;
            case 3:
                // The check is skipped once the activity is finishing or destroyed, so no dialog
                // work touches an activity that is going away.
                if (!builtInAdManager.activity.isFinishing() && !builtInAdManager.activity.isDestroyed()) {
                    builtInAdManager.updateDialogProgress();
                    Log.d("BuiltInAdManager", "=== 广告完成检查 ===");
                    Log.d("BuiltInAdManager", "当前计数: " + builtInAdManager.currentAdCount + ", 目标计数: " + builtInAdManager.targetAdCount);
                    // Uses >=, so going past the target still counts. Current 3 with target 3
                    // completes. Current 2 with target 3 logs that 1 more is needed.
                    boolean completed = builtInAdManager.currentAdCount >= builtInAdManager.targetAdCount;
                    Log.d("BuiltInAdManager", "比较结果: " + completed);
                    if (completed) {
                        Log.d("BuiltInAdManager", "🎉 内置模式广告任务完成！共观看" + builtInAdManager.currentAdCount + "个广告");
                        builtInAdManager.dismissAdsDialog();
                        Log.d("BuiltInAdManager", "准备通知广告完成监听器");
                        builtInAdManager.activity.runOnUiThread(new BuiltInAdRunnable(builtInAdManager, 5));
                        break;
                    } else {
                        Log.d("BuiltInAdManager", "还需要观看" + (builtInAdManager.targetAdCount - builtInAdManager.currentAdCount) + "个广告");
                        break;
                    }
                }
                break;
            case 4:
                builtInAdManager.updateDialogProgress();
                break;
            case 5:
                // The no-argument Handler uses the calling thread's looper. Kind 5 arrives through
                // runOnUiThread, so the delayed kind 6 also runs on the UI thread.
                new Handler().postDelayed(new BuiltInAdRunnable(builtInAdManager, 6), 500L);
                break;
            // Kind 6, and any kind not listed above, notifies the listener if one is set.
            default:
                Log.d("BuiltInAdManager", "正式通知广告完成");
                AdCompleteListener completeListener = builtInAdManager.adCompleteListener;
                if (completeListener != null) {
                    completeListener.onAdComplete();
                }
                break;
        }
    }
}
