// Stand-in for the ad SDK's status of an ad object (com.anythink.core.api.ATAdStatusInfo).
package com.anythink.core.api;

public final class ATAdStatusInfo {
    private final ATAdInfo topAdInfo;

    public ATAdStatusInfo(ATAdInfo topAdInfo) {
        this.topAdInfo = topAdInfo;
    }

    /** The ready ad's info, or null when no ad is ready. */
    public ATAdInfo getATTopAdInfo() {
        return topAdInfo;
    }
}
