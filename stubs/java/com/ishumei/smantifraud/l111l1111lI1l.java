// Stand-in for the Shumei anti-fraud SDK's device-id store (com.ishumei.smantifraud, names as the SDK's shrinker
// left them): keeps the last device id handed to it.
package com.ishumei.smantifraud;

public final class l111l1111lI1l {
    public static volatile String deviceId;

    private l111l1111lI1l() {
    }

    public static void l1111l111111Il(String id) {
        deviceId = id;
    }
}
