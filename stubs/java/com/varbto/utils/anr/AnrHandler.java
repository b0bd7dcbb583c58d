// Stand-in for the ANR watchdog SDK's handler (com.varbto.utils.anr.AnrHandler): its task posted to the main thread
// records when the main thread last ran it.
package com.varbto.utils.anr;

import android.os.SystemClock;

public final class AnrHandler {
    public volatile long lastTick;

    public void a() {
        lastTick = SystemClock.uptimeMillis();
    }
}
