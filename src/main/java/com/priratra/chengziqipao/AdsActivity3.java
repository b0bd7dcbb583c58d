/*
 * Runs a screen where the user watches rewarded videos one at a time before entering the main
 * activity. onCreate builds the views in code from a PreAdConfig snapshot and preloads a rewarded
 * ad. watchAd tries to show one and, failing that, shows the network toast or requests a load;
 * showOutAdsBackInterstitial follows a video with an interstitial or checks entry at once. The
 * count num, the cooldown counter and the main-looper handler are shared by these steps, and the
 * handler is emptied in onDestroy.
 */
package com.priratra.chengziqipao;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priratra.chengziqipao.utils.AdTriggerPoint;

import java.util.Map;

import app.ads.AdEventRouter;
import app.ads2.AdSdkManager;
import app.ads2.RewardVideoManager;
import app.ads2.SdkHolder;
import app.ads3.AdConfigUtil;
import kotlin.jvm.internal.Ref;

/**
 * The external-mode ad screen (status type 3): the user watches the server's number of rewarded videos,
 * each followed by an interstitial when combined, then enters the app; the watch button cools down after
 * each video. Entering records the time that starts the pre-ad skip window (AdConfigUtil.isPreAdActive).
 */
public class AdsActivity3 extends Activity {
    public final long NETWORK_TOAST_INTERVAL = 5000;
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The same instance is run directly by watchAd and removed from the handler by
     * stopNetworkToastReminder, so it must stay one object.
     */
    private final Runnable networkToast = new ToastOrIdUploadTask(this, 0);
    /**
     * Videos watched so far; compared with config.numberOfAds to decide entry and passed to the ad
     * managers with each show.
     */
    public int num;
    public boolean isPlayFailed;
    public boolean adShowConfirmed;
    private PreAdConfig config;
    private TextView progress;
    private Button watchButton;
    private Button enterButton;
    /**
     * Seconds left on the button cooldown; at or below 0 the button may be re-enabled.
     */
    private int cooldownLeft;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        config = AdConfigUtil.buildAdConfig();
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText(config.titleOfAds);
        progress = new TextView(this);
        watchButton = new Button(this);
        watchButton.setText(config.buttonText);
        watchButton.setOnClickListener(v -> watchAd());
        enterButton = new Button(this);
        enterButton.setText("进入");
        enterButton.setVisibility(View.GONE);
        enterButton.setOnClickListener(v -> InMain());
        layout.addView(title);
        layout.addView(progress);
        layout.addView(watchButton);
        layout.addView(enterButton);
        setContentView(layout);
        updateText();
        String id = rewardedPlacementId();
        // Preloads only when no rewarded ad is ready and a placement id is known, so an empty id
        // never reaches the loader.
        if (!SdkHolder.manager.isRewardReady() && !id.isEmpty()) {
            SdkHolder.manager.rewardManager.preload(this, id);
        }
    }

    @Override
    protected void onDestroy() {
        stopNetworkToastReminder();
        // Removing every callback and message also drops a pending cooldown tick, so it cannot
        // touch the buttons after the activity is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private String rewardedPlacementId() {
        String id = SdkHolder.manager.rewardedPlacementId;
        if (id == null || id.isEmpty()) {
            Map<String, String> map = AdConfigUtil.getRewardedVideoMap(this);
            // Falls back to the first value of the rewarded-video map; a null or empty map gives
            // "", which callers treat as no placement.
            id = map == null || map.isEmpty() ? "" : map.values().iterator().next();
        }
        return id;
    }

    void watchAd() {
        // Cleared before each attempt, so a confirmation from an earlier video does not carry
        // over.
        adShowConfirmed = false;
        watchButton.setEnabled(false);
        watchButton.setText("加载中...");
        RewardVideoManager rewardManager = SdkHolder.manager.rewardManager;
        // A new listener is installed for every attempt, replacing whatever an earlier attempt
        // left on the shared manager.
        rewardManager.listener = new VmsContext(this, 0);
        // num == 0 marks the screen's first video; when the show starts, the listener takes over
        // and the button stays disabled.
        if (rewardManager.showAd(this, AdTriggerPoint.REWARDED_OUT, num == 0, 3, num)) {
            return;
        }
        // Only reached when no ad could be shown; hideLoadingState restores the button unless a
        // cooldown is running.
        hideLoadingState();
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo net = cm != null ? cm.getActiveNetworkInfo() : null;
        if (net == null || !net.isConnected()) {
            // Any pending run of the toast task is removed before running it once now.
            stopNetworkToastReminder();
            networkToast.run();
            return;
        }
        // Online but no ad shown: the user is told to retry and a single load is requested for the
        // next tap.
        Toast.makeText(this, "广告加载中，请稍后再试", Toast.LENGTH_SHORT).show();
        String id = rewardedPlacementId();
        if (!id.isEmpty()) {
            rewardManager.loadSingle(this, id);
        }
    }

    public void updateText() {
        progress.setText("已观看 " + num + "/" + config.numberOfAds + " 个广告");
    }

    /** Whether the server drives the entry button itself (an external-mode button text is set). */
    public boolean isExternalModeButtonEnabled() {
        return !AdConfig.getExternalModeButtonText().isEmpty();
    }

    public void showEnterButton() {
        enterButton.setVisibility(View.VISIBLE);
    }

    public void showNetworkToast() {
        Toast.makeText(this, "网络不可用，请检查网络设置", Toast.LENGTH_SHORT).show();
    }

    public void stopNetworkToastReminder() {
        handler.removeCallbacks(networkToast);
    }

    public void hideLoadingState() {
        // During a cooldown the tick owns the button, so it is left disabled here.
        if (cooldownLeft <= 0) {
            watchButton.setEnabled(true);
            watchButton.setText(config.buttonText);
        }
    }

    /** Disables the watch button for the config's cooldown, counting the seconds down on it. */
    public void startButtonCooldown() {
        cooldownLeft = config.buttonCooldown;
        tickCooldown();
    }

    private void tickCooldown() {
        // With a cooldown of 3 the button shows 3秒, 2秒, 1秒 a second apart, then its text again and
        // is enabled; a cooldown of 0 enables it at once and posts nothing.
        watchButton.setEnabled(cooldownLeft <= 0);
        watchButton.setText(cooldownLeft > 0 ? cooldownLeft + "秒" : config.buttonText);
        // The post-decrement compares the old value, so the last tick leaves cooldownLeft at -1,
        // which hideLoadingState still treats as no cooldown.
        if (cooldownLeft-- > 0) {
            handler.postDelayed(this::tickCooldown, 1000);
        }
    }

    /**
     * After a video: the interstitial when combined, whose close (or failure) enters the app once enough
     * videos were watched; without one, that check runs at once.
     */
    public void showOutAdsBackInterstitial() {
        AdSdkManager sdk = SdkHolder.manager;
        // Installed before the show so a close or failure routes back here; cleared below when no
        // interstitial is shown, so a stale router cannot fire later.
        sdk.interstitialManager.callback = new AdEventRouter(new Ref.BooleanRef(), this, 0);
        if (config.combineInterstitial == 1
                && sdk.interstitialManager.showAd(this, AdTriggerPoint.INTER_MAIN, true, num, num >= config.numberOfAds ? 1 : 0)) {
            return;
        }
        sdk.interstitialManager.callback = null;
        // Without an interstitial, entry happens only after the last video, e.g. at num 3 of 3; at
        // 2 of 3 the user stays to watch the next.
        if (num >= config.numberOfAds) {
            InMain();
        }
    }

    /** Records the watch (the pre-ad skip window starts now) and opens the main screen. */
    public void InMain() {
        // apply writes to disk later, but the in-memory prefs hold the new time before the main
        // activity starts.
        getSharedPreferences("app_prefs", MODE_PRIVATE).edit()
                .putLong("last_watched_pre_ad_time", System.currentTimeMillis()).apply();
        // The target is named by string from the package name, so the main activity must be
        // MainActivity in the app's package; finish removes this screen from the back stack.
        startActivity(new Intent().setClassName(this, getPackageName() + ".MainActivity"));
        finish();
    }
}
