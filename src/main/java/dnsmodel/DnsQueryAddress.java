package dnsmodel;

/** An address entry of a DnsRequest. */
public final class DnsQueryAddress {
    public String address;
}
