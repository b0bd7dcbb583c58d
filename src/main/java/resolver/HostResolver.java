package resolver;

/** Marks a host-name resolver (DnsResolver); it adds no member of its own. */
public interface HostResolver {
}
