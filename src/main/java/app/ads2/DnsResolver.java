/*
 * Resolves host names through the system resolver for OkHttp and orders the result with an
 * AdComparator built with 4. It also turns a DnsQuery into a DnsRequest whose entry list holds the
 * host first and then each address in the query's order.
 */
package app.ads2;

import com.priratra.chengziqipao.AdComparator;

import resolver.HostResolver;
import okhttp3.Dns;

import dnsmodel.DnsQueryAddress;
import dnsmodel.DnsQueryHost;
import dnsmodel.DnsRequest;
import dnsquery.DnsQuery;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;

/** DNS 解析：支持 okhttp3.Dns 和 HostResolver */
public final class DnsResolver implements Dns, HostResolver {

    public static DnsResolver instance;

    @Override
    public List lookup(String hostname) throws java.net.UnknownHostException {
        // 系统 DNS 解析结果排序后返回
        // Dns.SYSTEM throws UnknownHostException when the name cannot be resolved; it is not
        // caught here.
        List addresses = Dns.SYSTEM.lookup(hostname);
        // Kotlin's sortedWith returns a new sorted list and leaves the system result as it was.
        return CollectionsKt.sortedWith(addresses, new AdComparator(4));
    }

    // 将查询转换为请求：先放入主机条目，再依次放入各地址条目
    public static DnsRequest toDnsRequest(DnsQuery query) {
        // Entry order follows the query. For a query with host h and addresses a and b, the
        // entries are host h, address a, address b. With no addresses, only the host entry is
        // added.
        DnsRequest result = new DnsRequest();
        DnsQueryHost hostEntry = new DnsQueryHost();
        hostEntry.host = query.host;
        ArrayList entries = result.entries;
        entries.add(hostEntry);

        List addresses = query.addresses;
        int addrSize = addresses.size();
        for (int i = 0; i < addrSize; i++) {
            // Every element of query.addresses must be a String, or the cast throws
            // ClassCastException.
            String address = (String) addresses.get(i);
            DnsQueryAddress addrEntry = new DnsQueryAddress();
            addrEntry.address = address;
            entries.add(addrEntry);
        }

        return result;
    }
}
