/*
 * Mirrors the reply's JSON as nested holders with getters only: the envelope's code and message,
 * then data with the ad ids and one UserAdConfig for normal users and one for members. Only
 * InterstitialPositionConfig has setters. Fields that are never set stay null, 0 or false, so data
 * and each nested object may be null.
 */
package com.priratra.chengziqipao.api.model;

import java.util.Arrays;

/** Reply of the novel API's startup system-info request: server ad ids and the user ad configs. */
public class SystemInfoResponse {
    private int code;
    private String message;
    /**
     * Null when the reply carries no data, so check it before calling getAd or the config getters.
     */
    private Data data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        private SystemInfoAd ad;
        /**
         * Both configs have the same shape, and nothing in this class picks between them.
         */
        private UserAdConfig userAdConfigNormal;
        private UserAdConfig userAdConfigMember;

        public SystemInfoAd getAd() {
            return ad;
        }

        public UserAdConfig getUserAdConfigNormal() {
            return userAdConfigNormal;
        }

        public UserAdConfig getUserAdConfigMember() {
            return userAdConfigMember;
        }
    }

    public static class SystemInfoAd {
        private String appId;
        private String takuKey;
        private String splashId;
        private String rewardId;
        private String interstitialId;
        private String bannerId;
        private String feedId;

        public String getAppId() {
            return appId;
        }

        public String getTakuKey() {
            return takuKey;
        }

        public String getSplashId() {
            return splashId;
        }

        public String getRewardId() {
            return rewardId;
        }

        public String getInterstitialId() {
            return interstitialId;
        }

        public String getBannerId() {
            return bannerId;
        }

        public String getFeedId() {
            return feedId;
        }
    }

    public static class UserAdConfig {
        private int userType;
        /** Pages that show interstitials, each a map with "pageCode" and "pageName". */
        private Object[] pageInterstitialPages;
        private InterstitialPositionConfig[] interstitialPositionConfig;

        public int getUserType() {
            return userType;
        }

        public Object[] getPageInterstitialPages() {
            return pageInterstitialPages;
        }

        public InterstitialPositionConfig[] getInterstitialPositionConfig() {
            return interstitialPositionConfig;
        }

        @Override
        public String toString() {
            // Arrays.toString prints a null array as "null" and prints each element through its
            // own toString, so the position configs appear in their colon form.
            return "UserAdConfig{userType=" + userType + ", pageInterstitialPages=" + Arrays.toString(pageInterstitialPages)
                    + ", interstitialPositionConfig=" + Arrays.toString(interstitialPositionConfig) + "}";
        }

        public static class InterstitialPositionConfig {
            private String code;
            private String name;
            private int enabled;

            public String getCode() {
                return code;
            }

            public void setCode(String code) {
                this.code = code;
            }

            /**
             * name has no getter, so it is only ever read back through toString.
             */
            public void setName(String name) {
                this.name = name;
            }

            public int getEnabled() {
                return enabled;
            }

            public void setEnabled(int enabled) {
                this.enabled = enabled;
            }

            @Override
            public String toString() {
                // Colon-joined in a fixed order. For example, code "a", name "b" and enabled 1
                // give "a:b:1", and a null part prints as "null".
                return code + ":" + name + ":" + enabled;
            }
        }
    }
}
