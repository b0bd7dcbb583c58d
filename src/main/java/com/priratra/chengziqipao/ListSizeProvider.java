/*
 * Supplies a value from a list of map entries each time it is invoked. Kinds 0 and 1 return the
 * list's current size, and any other kind returns the value of the first entry.
 */
package com.priratra.chengziqipao;

import java.util.ArrayList;
import java.util.Map;

import kotlin.jvm.functions.Function0;

public final class ListSizeProvider implements Function0 {
    public final ArrayList entries;
    public final int kind;

    public ListSizeProvider(ArrayList arrayList, int i) {
        this.kind = i;
        this.entries = arrayList;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return Integer.valueOf(this.entries.size());
            case 1:
                return Integer.valueOf(this.entries.size());
            default:
                // Needs a non-empty list of Map.Entry objects; otherwise get(0) or the cast
                // throws.
                return ((Map.Entry) this.entries.get(0)).getValue();
        }
    }
}
