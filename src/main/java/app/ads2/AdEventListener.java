/*
 * Callbacks for an ad's click, load failure, load success and show.
 */
package app.ads2;

public interface AdEventListener {
    void onAdClicked(String adSource);

    void onAdLoadFailed(String adSource, String errorMsg);

    void onAdLoaded();

    void onAdShow(String eventId);
}
