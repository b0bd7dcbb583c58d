package com.priratra.chengziqipao;

/**
 * The server's ad ids (system info): app id and key, then the rewarded, interstitial and banner units
 * in the order of its primary, secondary and tertiary ad units. instance is the one in use; its appId
 * goes into the banner reports.
 */
public final class AdIds {
    public static AdIds instance = new AdIds("", "", "", "", "");
    public final String appId;
    public final String appKey;
    public final String rewardedId;
    public final String interstitialId;
    public final String bannerId;

    public AdIds(String appId, String appKey, String rewardedId, String interstitialId, String bannerId) {
        this.appId = appId;
        this.appKey = appKey;
        this.rewardedId = rewardedId;
        this.interstitialId = interstitialId;
        this.bannerId = bannerId;
    }
}
