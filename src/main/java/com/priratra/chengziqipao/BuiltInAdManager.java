/*
 * Runs one rewarded-ad sequence behind a dialog on the main thread. startRewardAdSequence resets
 * the count, loads the server's target and registers the instance as current. It preloads a video
 * if none is ready, then hands step 0 to BuiltInAdRunnable on the UI thread. startAds builds and
 * shows the dialog; watchAd shows one video and installs a new VmsContext as the reward listener
 * each time. updateDialogProgress and the cooldown methods touch the dialog only while it is set.
 * The static current lets handleDismiss clear the dialog reference of the running sequence.
 */
package com.priratra.chengziqipao;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.widget.Button;
import android.widget.Toast;

import com.priratra.chengziqipao.utils.AdTriggerPoint;

import java.util.Map;

import app.ads2.AdSdkManager;
import app.ads2.RewardVideoManager;
import app.ads2.SdkHolder;
import app.ads3.AdConfigUtil;

/**
 * The built-in mode (status type 2): a dialog that counts the rewarded videos watched up to the
 * server's number of ads. Its button shows the next video and cools down after each; its exit button
 * leaves the app. VmsContext (kind 1) counts the rewards; BuiltInAdRunnable runs the UI steps.
 */
public final class BuiltInAdManager {
    /**
     * This holds only the most recently started instance, and handleDismiss compares against it.
     */
    private static BuiltInAdManager current;
    public final Activity activity;
    public int currentAdCount;
    public int targetAdCount;
    public boolean adShowConfirmed;
    public AdCompleteListener adCompleteListener;
    public AlertDialog dialog;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int cooldownLeft;

    public BuiltInAdManager(Activity activity) {
        this.activity = activity;
    }

    public void startRewardAdSequence(AdCompleteListener listener, Object extra) {
        current = this;
        adCompleteListener = listener;
        currentAdCount = 0;
        // The target is read once per sequence and is not refreshed while the dialog is open.
        targetAdCount = AdConfig.getServerNumberOfAds();
        AdSdkManager sdk = SdkHolder.manager;
        String id = rewardedPlacementId();
        // A preload happens only when no video is ready and an id was found; an empty id skips it.
        if (!sdk.isRewardReady() && !id.isEmpty()) {
            sdk.rewardManager.preload(activity, id);
        }
        activity.runOnUiThread(new BuiltInAdRunnable(this, 0));
    }

    private String rewardedPlacementId() {
        // The SDK's own id comes first. Otherwise the id is the first value the rewarded-video
        // map's iterator returns, and a null or empty map gives "".
        String id = SdkHolder.manager.rewardedPlacementId;
        if (id == null || id.isEmpty()) {
            Map<String, String> map = AdConfigUtil.getRewardedVideoMap(activity);
            id = map == null || map.isEmpty() ? "" : map.values().iterator().next();
        }
        return id;
    }

    /** Shows the dialog. */
    public static void startAds(BuiltInAdManager manager) {
        PreAdConfig config = AdConfigUtil.buildAdConfig();
        // The dialog is not cancelable, so back presses and outside taps do not close it. The exit
        // button runs step 2 on the UI thread.
        manager.dialog = new AlertDialog.Builder(manager.activity)
                .setTitle(config.titleOfAds)
                .setMessage("")
                .setCancelable(false)
                .setPositiveButton(config.buttonText, null)
                .setNegativeButton("退出", (d, which) -> manager.activity.runOnUiThread(new BuiltInAdRunnable(manager, 2)))
                .create();
        manager.dialog.setOnDismissListener(new AdDismissListener());
        manager.dialog.show();
        // Set after show, so a tap does not dismiss the dialog.
        manager.dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(v -> manager.watchAd());
        // The message starts at 0 of the target, because the count was reset when the sequence
        // started.
        manager.updateDialogProgress();
    }

    /** A dismissed dialog is no longer updated. */
    public static void handleDismiss(DialogInterface dialogInterface) {
        if (current != null && current.dialog == dialogInterface) {
            current.dialog = null;
        }
    }

    void watchAd() {
        // The flag is reset before every attempt.
        adShowConfirmed = false;
        RewardVideoManager rewardManager = SdkHolder.manager.rewardManager;
        rewardManager.listener = new VmsContext(this, 1);
        // currentAdCount == 0 marks the first video of the sequence, and the current count is
        // passed as well. A false return means no video was shown.
        if (!rewardManager.showAd(activity, AdTriggerPoint.REWARDED_MAIN, currentAdCount == 0, 2, currentAdCount)) {
            Toast.makeText(activity, "广告加载中，请稍后再试", Toast.LENGTH_SHORT).show();
            String id = rewardedPlacementId();
            if (!id.isEmpty()) {
                // A single load is requested only when an id is known; the user then has to tap
                // again.
                rewardManager.loadSingle(activity, id);
            }
        }
    }

    public void dismissAdsDialog() {
        // The null check makes repeated calls harmless.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    public void updateDialogProgress() {
        if (dialog != null) {
            // For example, 2 watched of 5 shows "已观看 2/5 个广告".
            dialog.setMessage("已观看 " + currentAdCount + "/" + targetAdCount + " 个广告");
        }
    }

    /** Disables the watch button for the server's cooldown, counting the seconds down on it. */
    public void startButtonCooldown() {
        // A cooldown of 0 or less enables the button on the first tick.
        cooldownLeft = AdConfig.getServerButtonCooldown();
        tickCooldown();
    }

    private void tickCooldown() {
        Button button = dialog == null ? null : dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        // Once the dialog is gone, the countdown stops at its next tick.
        if (button == null) {
            return;
        }
        // Trace for 3: the button shows "3秒", "2秒" and "1秒" while disabled, one second apart. At 0
        // it is enabled with its normal text, no tick is posted, and cooldownLeft ends at -1.
        button.setEnabled(cooldownLeft <= 0);
        button.setText(cooldownLeft > 0 ? cooldownLeft + "秒" : AdConfigUtil.buildAdConfig().buttonText);
        if (cooldownLeft-- > 0) {
            handler.postDelayed(this::tickCooldown, 1000);
        }
    }
}
