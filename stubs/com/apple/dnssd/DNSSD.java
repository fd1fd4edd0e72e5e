// Stand-in for the DNS-SD Java API of the embedded mDNS responder.
package com.apple.dnssd;

import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * Browse, resolve and address queries, answered from the system property "dnssd.services" instead
 * of the network. It lists services separated by ';', each
 * name|type|host|address|port|key=value,key=value,... (TXT entries in record order), e.g.
 * "TV|_leboremote._tcp|tv.local|127.0.0.1|7000|txtvers=1,ver=5.0". Answers come at once, on the
 * caller's thread.
 */
public class DNSSD {
    public static final String SETTING = "dnssd.services";

    public static DNSSDService browse(String regType, BrowseListener listener) throws DNSSDException {
        DNSSDService service = new DNSSDService();
        for (String[] entry : services()) {
            if (!service.stopped && sameType(entry[1], regType)) {
                listener.serviceFound(service, 0, 0, entry[0], regType, "local.");
            }
        }
        return service;
    }

    public static DNSSDService resolve(int flags, int ifIndex, String serviceName, String regType, String domain, ResolveListener listener) throws DNSSDException {
        DNSSDService service = new DNSSDService();
        for (String[] entry : services()) {
            if (entry[0].equals(serviceName) && sameType(entry[1], regType)) {
                listener.serviceResolved(service, 0, ifIndex, serviceName + "." + regType + "." + domain, entry[2], Integer.parseInt(entry[4]), txt(entry));
                return service;
            }
        }
        listener.operationFailed(service, -65538);
        return service;
    }

    /**
     * Only address (A, type 1, class IN) records are known.
     */
    public static DNSSDService queryRecord(int flags, int ifIndex, String fullName, int rrtype, int rrclass, QueryListener listener) throws DNSSDException {
        DNSSDService service = new DNSSDService();
        for (String[] entry : services()) {
            if (rrtype == 1 && rrclass == 1 && entry[2].equals(fullName)) {
                try {
                    listener.queryAnswered(service, 0, ifIndex, fullName, rrtype, rrclass, InetAddress.getByName(entry[3]).getAddress(), 120);
                    return service;
                } catch (Exception e) {
                    break;
                }
            }
        }
        listener.operationFailed(service, -65538);
        return service;
    }

    private static List<String[]> services() {
        List<String[]> list = new ArrayList<String[]>();
        String setting = System.getProperty(SETTING, "");
        for (String item : setting.split(";")) {
            String[] fields = item.trim().split("\\|", 6);
            if (fields.length >= 5) {
                list.add(fields);
            }
        }
        return list;
    }

    private static boolean sameType(String a, String b) {
        return a.replaceAll("\\.+$", "").equals(b.replaceAll("\\.+$", ""));
    }

    private static TXTRecord txt(String[] entry) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (entry.length > 5) {
            for (String pair : entry[5].split(",")) {
                byte[] bytes = pair.getBytes(Charset.forName("UTF-8"));
                out.write(bytes.length);
                out.write(bytes, 0, bytes.length);
            }
        }
        return new TXTRecord(out.toByteArray());
    }
}
