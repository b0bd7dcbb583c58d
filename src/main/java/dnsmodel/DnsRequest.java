package dnsmodel;

import java.util.ArrayList;

/** A DNS request: its host entry first, then one entry per address. */
public final class DnsRequest {
    public final ArrayList<Object> entries = new ArrayList<>();
}
