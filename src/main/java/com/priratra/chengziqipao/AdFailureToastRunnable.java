/*
 * Shows a short toast on the activity and then calls onDone, so the caller goes on once the user
 * has been told. Tag 0 picks the ad-load failure message and any other tag picks the ad-play
 * failure message.
 */
package com.priratra.chengziqipao;

import android.app.Activity;
import android.widget.Toast;

import kotlin.jvm.functions.Function0;

public final class AdFailureToastRunnable implements Runnable {
   public final int tag;
   public final Activity activity;
   public final Function0 onDone;

   @Override
   public final void run() {
      switch (this.tag) {
         case 0:
            Toast.makeText(this.activity, "广告加载失败，请稍后再试", 0).show();
            this.onDone.invoke();
            break;
         default:
            Toast.makeText(this.activity, "广告播放失败，请重试", 0).show();
            this.onDone.invoke();
      }

   }

   public AdFailureToastRunnable(Activity activity, Function0 onDone, int tag) {
      this.tag = tag;
      this.activity = activity;
      this.onDone = onDone;
   }
}
