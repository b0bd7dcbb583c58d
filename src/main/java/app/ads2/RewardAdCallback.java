/*
 * Callbacks for a reward ad's click, close, load result and show.
 */
package app.ads2;

public interface RewardAdCallback {
    void onAdClicked(String adSource);

    void onAdClosed(String adSource);

    void onAdLoadFailed(String adSource, String errorMsg);

    void onAdLoaded();

    void onAdShow(String eventId);
}
