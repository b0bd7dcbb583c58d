package com.priratra.chengziqipao;

import java.util.ArrayList;
import java.util.Map;

import kotlin.jvm.functions.Function0;

public final class ListSizeProvider implements Function0 {
    public final ArrayList hook;
    public final int size;

    public ListSizeProvider(ArrayList arrayList, int i) {
        this.size = i;
        this.hook = arrayList;
    }

    @Override
    public final Object invoke() {
        // Selector 0 or 1 gives the list size. Any other value reads the first entry, so the list
        // must then be non-empty.
        switch (this.size) {
            case 0:
                return Integer.valueOf(this.hook.size());
            case 1:
                return Integer.valueOf(this.hook.size());
            default:
                return ((Map.Entry) this.hook.get(0)).getValue();
        }
    }
}
