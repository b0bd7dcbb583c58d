/*
 * Callbacks for a reward video's load result, playback start, end and failure, reward, and close.
 */
package app.ads2;

public interface RewardVideoListener {
    void onAdClosed(String adSource);

    void onAdLoadFailed(String adSource, String errorMsg);

    void onAdLoaded();

    void onAdPlayFailed(String adSource, String errorCode, String errorMsg);

    void onAdRewarded(String adSource);

    void onAdPlayEnd(String adSource);

    void onAdPlayStart(String adSource);
}
