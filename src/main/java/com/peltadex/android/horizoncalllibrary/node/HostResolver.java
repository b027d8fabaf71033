/*
 * Turns node and broker names into address strings for the TCP tasks. Names are built with a
 * process-wide domain suffix, and a table of host overrides is consulted before DNS. All state is
 * static, so setDomainSuffix and setHostOverrides affect every later lookup from any caller and
 * must run before the names they should influence are built.
 */
package com.peltadex.android.horizoncalllibrary.node;

import com.peltadex.android.horizoncalllibrary.FeatureFlags;
import com.peltadex.android.horizoncalllibrary.SharedStrings;
import com.peltadex.android.horizoncalllibrary.StringUtils;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;

public class HostResolver {


    private final static String TAG = HostResolver.class.getName();

    public static final String fixedAddress = null;

    public static String domainSuffix = ".nodes-test.example";

    private static HashMap<String, String> hostOverrides = new HashMap<String, String>();

    /**
     * Builds "node" + id + suffix, so id 5 gives "node5" followed by domainSuffix, then resolves
     * it.
     */
    public static String getNodeAddress(final long nodeId) {
        return resolveHost("node" + nodeId + domainSuffix);
    }

    public static String resolveNodeAddress(final long nodeId, final boolean auxEnabled, final String targetTerminal) {

        // With aux enabled, the "b" name is resolved ("node5b" for id 5). Otherwise targetTerminal
        // is returned with no lookup.
        return auxEnabled ? resolveHost("node" + nodeId + "b" + domainSuffix) : targetTerminal;
    }

    public static void setDomainSuffix(final String domain) {
        domainSuffix = domain;
    }

    /**
     * Everything after the first colon is the value, so "alpha:beta:9" maps alpha to "beta:9". An
     * entry with no colon, or with only a trailing colon, splits to one part and is skipped. A
     * blank string keeps the previous map.
     */
    public static void setHostOverrides(final String s) {
        if (StringUtils.isNotBlank(s)) {
            final HashMap<String, String> newMap = new HashMap<String, String>();

            final String[] entries = s
                    .split(",");

            int index = 0;

            for (index = 0; index < entries.length; index++) {
                final String entry = entries[index];

                String[] e2 = entry
                        .split(":");

                if (e2.length > 1) {
                    final int x = 1;

                    final String key = e2[0];
                    String value = "";
                    for (int a = x; a < e2.length; a++) {
                        value += ":" + e2[a];
                    }

                    if (value.startsWith(":")) {
                        value = value.substring(1);
                    }

                    newMap.put(key, value);
                }

            }

            // The new table replaces the old one in a single assignment; entries are not merged.
            hostOverrides = newMap;
        }
    }

    public static String resolveHost(final String host) {
        String address = "";

        if (fixedAddress != null) {
            address = fixedAddress;

        } else {
            try {
                if (hostOverrides.containsKey(host)) {
                    address = hostOverrides.get(host);

                } else {
                    address = InetAddress.getByName(host).getHostAddress();
                }

                if (FeatureFlags.enabled) {
                    System.out.println(address + ":Resolved host address " + address
                            + " from fqdn " + host);
                }

            } catch (final UnknownHostException e) {
                if (FeatureFlags.enabled) {
                    System.out.println(TAG + ": ERROR resolving DNS for fqdn "
                            + host);
                }

                if (FeatureFlags.enabled) {
                    e.printStackTrace();
                }

                for (int x = 0; x < e.getStackTrace().length; x++) {
                    if (FeatureFlags.enabled) {
                        System.out.println(TAG +
                                e.getStackTrace()[x].toString());
                    }
                }

                // Failed lookups are reported by returning SharedStrings.value, never by throwing.
                address = SharedStrings.value;
            }

        }

        return address;
    }
}
