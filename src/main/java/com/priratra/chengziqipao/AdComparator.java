package com.priratra.chengziqipao;

import java.net.Inet4Address;
import java.util.Comparator;

import app.ads2.EcpmEntry;

/** Kind 4 puts IPv4 addresses before the others; kind 7 orders eCPM entries lowest first. */
public final class AdComparator implements Comparator<Object> {
    public final int kind;

    public AdComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public int compare(Object a, Object b) {
        if (kind == 4) {
            return Boolean.compare(!(a instanceof Inet4Address), !(b instanceof Inet4Address));
        }
        return Double.compare(((EcpmEntry) a).ecpm, ((EcpmEntry) b).ecpm);
    }
}
