// Stand-in for a posted task of the ad SDK's views (com.belrenor.d2.c1, name as the SDK's shrinker left it); the
// stand-in ad views have nothing for it to do.
package com.belrenor.d2;

public final class c1 {
    public void a() {
    }
}
