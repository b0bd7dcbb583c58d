// Stand-in for the ad SDK's error (com.anythink.core.api.AdError).
package com.anythink.core.api;

public final class AdError {
    private final String code;
    private final String desc;

    public AdError(String code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    /** The error of a load without a placement id. */
    public static AdError noPlacementId() {
        return new AdError("3001", "placement id is empty");
    }

    public String getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }

    public String getFullErrorInfo() {
        return "code:[ " + code + " ]desc:[ " + desc + " ]";
    }
}
