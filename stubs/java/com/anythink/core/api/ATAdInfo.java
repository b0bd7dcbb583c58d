// Stand-in for the ad SDK's ad info (com.anythink.core.api.ATAdInfo): the ids of one loaded or shown ad.
package com.anythink.core.api;

import java.util.UUID;

public final class ATAdInfo {
    private final String placementId;
    private final String requestId;
    private final String showId;

    public ATAdInfo(String placementId, String requestId, String showId) {
        this.placementId = placementId;
        this.requestId = requestId;
        this.showId = showId;
    }

    /** The info of a fresh load of the placement: a new request id, no show yet. */
    public static ATAdInfo loaded(String placementId) {
        return new ATAdInfo(placementId, UUID.randomUUID().toString(), "");
    }

    /** The same ad, now shown: a new show id. */
    public ATAdInfo shown() {
        return new ATAdInfo(placementId, requestId, UUID.randomUUID().toString());
    }

    public String getPlacementId() {
        return placementId;
    }

    public String getRequestId() {
        return requestId;
    }

    public String getShowId() {
        return showId;
    }

    /** No bidding here: every ad has the same price. */
    public double getEcpm() {
        return 0;
    }

    /** The ad network that filled the ad: this stand-in. */
    public String getNetworkName() {
        return "stand-in";
    }
}
