/*
 * Keeps the ad configuration as static state. loadLocalConfig reads the launch-mode values from
 * two prefs files into one ServerConfig snapshot, or leaves none when no status type was stored.
 * The getters read that snapshot and fall back to fixed defaults when it is absent. The welfare
 * setters store per-format switches, of which only the banner and interstitial ones are read here.
 * Prefs written later show only after loadLocalConfig runs again.
 */
package com.priratra.chengziqipao;

import android.content.Context;
import android.content.SharedPreferences;

import com.priratra.chengziqipao.api.model.SystemInfoResponse;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The ad configuration: the launch-mode config (status type, number of ads, button cooldown, combined
 * interstitial, pre-ad texts) kept in the prefs "ad_config_prefs" and "pre_ad_config", the welfare ad
 * switches, and the user's ad config. AdConfigUtil reads the getters by reflection: they stay static
 * and no-argument.
 */
public final class AdConfig {
    public static boolean ENABLE_SPLASH_ADS = true;
    private static ServerConfig serverConfig;
    /**
     * Each welfare switch starts at 1; a setter value of 0 turns it off and any other value counts
     * as on.
     */
    private static int welfareSplashAd = 1, welfareRewardAd = 1, welfareBannerAd = 1, welfareFeedAd = 1, welfareInterAd = 1;

    /** The server's launch-mode config. */
    public static final class ServerConfig {
        public final int statusType, numberOfAds, buttonCooldown, combineInterstitial;
        public final String titleOfAds, imageOfAds, openScreenImage, buttonText;
        public final List<String> popupWords;

        /**
         * Copies every value at construction, so the snapshot does not follow later prefs edits;
         * the defaults match the getters' fallbacks, e.g. 3 ads and combined interstitial on.
         */
        ServerConfig(SharedPreferences ad, SharedPreferences preAd) {
            statusType = ad.getInt("status_type", 0);
            numberOfAds = ad.getInt("number_of_ads", 3);
            buttonCooldown = ad.getInt("button_cooldown", 0);
            combineInterstitial = ad.getInt("combine_interstitial", 1);
            titleOfAds = preAd.getString("title_of_ads", "");
            imageOfAds = preAd.getString("image_of_ads", "");
            openScreenImage = preAd.getString("open_screen_image", "");
            buttonText = preAd.getString("button_text", "");
            String words = preAd.getString("popup_words", "");
            // Pop-up words are stored as one string split on '|', e.g. "a|b" gives [a, b]; an
            // empty string gives an empty list rather than a list holding one empty word.
            popupWords = words.isEmpty() ? Collections.emptyList() : Arrays.asList(words.split("\\|"));
        }

        public String getTitleOfAds() {
            return titleOfAds;
        }
    }

    /** Reads the stored config; it counts as the server's once a status type has been stored. */
    public static void loadLocalConfig(Context context) {
        SharedPreferences ad = context.getSharedPreferences("ad_config_prefs", Context.MODE_PRIVATE);
        // The status type key alone decides: without it the whole snapshot is null even if pre-ad
        // texts were stored, and every getter returns its default.
        serverConfig = ad.contains("status_type")
                ? new ServerConfig(ad, context.getSharedPreferences("pre_ad_config", Context.MODE_PRIVATE)) : null;
    }

    public static boolean hasServerConfig() {
        return serverConfig != null;
    }

    /**
     * Same test as hasServerConfig.
     */
    public static boolean isServerAdConfigReady() {
        return serverConfig != null;
    }

    public static Object getServerConfig() {
        return serverConfig;
    }

    public static int getServerStatusType() {
        return serverConfig != null ? serverConfig.statusType : 0;
    }

    public static int getServerNumberOfAds() {
        return serverConfig != null ? serverConfig.numberOfAds : 3;
    }

    public static int getServerButtonCooldown() {
        return serverConfig != null ? serverConfig.buttonCooldown : 0;
    }

    public static int getServerCombineInterstitial() {
        return serverConfig != null ? serverConfig.combineInterstitial : 1;
    }

    public static boolean isCombineInterstitialEnabled() {
        // Both must allow it: combine_interstitial 1 with the welfare interstitial switch set to 0
        // gives false; without a snapshot the combine value defaults to 1, so only the welfare
        // switch decides.
        return getServerCombineInterstitial() == 1 && welfareInterAd != 0;
    }

    public static String getServerImageOfAds() {
        return serverConfig != null ? serverConfig.imageOfAds : "";
    }

    public static String getServerOpenScreenImage() {
        return serverConfig != null ? serverConfig.openScreenImage : "";
    }

    public static String getExternalModeButtonText() {
        return serverConfig != null ? serverConfig.buttonText : "";
    }

    public static List<String> getPopupWords() {
        return serverConfig != null ? serverConfig.popupWords : Collections.emptyList();
    }

    public static void setWelfareSplashAdValue(int value) {
        welfareSplashAd = value;
    }

    public static void setWelfareRewardAdValue(int value) {
        welfareRewardAd = value;
    }

    public static void setWelfareBannerAdValue(int value) {
        welfareBannerAd = value;
    }

    public static void setWelfareFeedAdValue(int value) {
        welfareFeedAd = value;
    }

    public static void setWelfareInterAdValue(int value) {
        welfareInterAd = value;
    }

    public static boolean isWelfareBannerAdEnabled() {
        return welfareBannerAd != 0;
    }

    /** The user's ad config, whose pages get an interstitial (InterstitialPositionManager). */
    public static void setCurrentUserAdConfig(SystemInfoResponse.UserAdConfig config) {
        // Only passes the config on; nothing of it is kept in this class.
        InterstitialPositionManager.getInstance().setUserAdConfig(config);
    }
}
