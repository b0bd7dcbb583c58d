package com.priratra.chengziqipao;

import android.widget.Toast;

/** UI steps of AdsActivity3 after a reward: kind 3 confirms it, kind 4 lets the user enter the app. */
public final class ActivityRunnable implements Runnable {
    public final AdsActivity3 activity;
    public final int kind;

    public ActivityRunnable(AdsActivity3 activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 3) {
            Toast.makeText(activity, "奖励已到账", Toast.LENGTH_SHORT).show();
        } else {
            activity.showEnterButton();
        }
    }
}
