package app.ads2;

/**
 * Reward video lifecycle callbacks, including reward, playback error and show failure.
 */
public interface RewardVideoListener {
    void onAdClosed(String adSource);

    void onAdLoadFailed(String adSource, String errorMsg);

    void onAdLoaded();

    void onAdPlayError(String adSource);

    void onAdRewarded(String adSource);

    void onAdShowFailed(String eventId, String errorCode, String errorMsg);

    void onAdStarted(String adSource);
}
