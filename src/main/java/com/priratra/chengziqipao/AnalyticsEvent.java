/*
 * Enumerates the analytics events the app can report: app start and close, and a user entering,
 * clicking and closing.
 */
package com.priratra.chengziqipao;

public enum AnalyticsEvent {
    APP_START("appStart"),
    APP_CLOSE("appClose"),
    USER_INTO("userInto"),
    USER_CLICK("userClick"),
    USER_CLOSE("userClose");

    AnalyticsEvent(String str) {
    }
}
