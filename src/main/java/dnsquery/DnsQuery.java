package dnsquery;

import java.util.List;

/** A host with the addresses found for it. */
public final class DnsQuery {
    public String host;
    public List<String> addresses;
}
