package dnsmodel;

/** The host entry of a DnsRequest. */
public final class DnsQueryHost {
    public String host;
}
