package com.bravirix.http.utils;

import android.util.Patterns;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Pattern;

public abstract class NetUtils {
    public static final int defaultValue = 0;

    static {
        Pattern.compile("^(([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.){3}([01]?\\d\\d?|2[0-4]\\d|25[0-5])$");
    }

    public static boolean isIpv6Address(String address) {
        boolean containsDbColon = address.contains("::");
        // More than one "::" is rejected.
        if (containsDbColon && address.indexOf("::") != address.lastIndexOf("::")) {
            return false;
        }
        // A single leading or trailing colon that is not part of "::" is rejected.
        if ((address.startsWith(":") && !address.startsWith("::"))
                || (address.endsWith(":") && !address.endsWith("::"))) {
            return false;
        }

        // split drops trailing empty strings, so the "::" cases are adjusted below to leave
        // exactly one empty entry where the compression sits.
        String[] octets = address.split(":");
        if (containsDbColon) {
            // :: support
            ArrayList<String> octetList = new ArrayList<>(Arrays.asList(octets));

            // For example "FF::" will split to ["FF"] only, "::" will split to []
            if (address.endsWith("::")) {
                // Append a last empty string for the trailing "::"
                octetList.add("");
            } else if (address.startsWith("::") && octetList.size() > 0) {
                octetList.remove(0);
            }

            octets = octetList.toArray(new String[octetList.size()]);
        }
        // At most eight octets
        if (octets.length > 8) {
            return false;
        }

        // Counts address slots: 1 per hex group or "::" gap, and 2 for an IPv4 tail. Without "::"
        // the total must be exactly 8; with it, any total up to 8 is allowed.
        int doubleColonOctetDropped = 0;
        int numConsecutiveEmptyOctets = 0;
        for (int i = 0; i < octets.length; i++) {
            String octet = octets[i];

            if (octet.length() != 0) {
                numConsecutiveEmptyOctets = 0;

                if (i == octets.length - 1 && octet.contains(".")) {
                    // Ending with an ipv4 address (::192.168.1.1)
                    if (!Patterns.IP_ADDRESS.matcher(octet).matches()) {
                        return false;
                    }
                    // The last two octets will occupy by IPv4 address
                    doubleColonOctetDropped += 2;
                    continue;
                }

                if (octet.length() > 4) {
                    return false; // Too big
                }
                try {
                    int octetVal = Integer.parseInt(octet, 16);
                    // With at most four characters, only a negative value such as "-1" can fail
                    // this check.
                    if (octetVal < 0 || octetVal > 0xFFFF) {
                        return false; // should be 0x0 ~ 0xffff
                    }
                } catch (NumberFormatException e) {
                    return false;
                }

            } else {
                numConsecutiveEmptyOctets++;
                if (numConsecutiveEmptyOctets > 1) {
                    // Excessive ':' mark, for example 1::2::3
                    return false;
                }
            }
            doubleColonOctetDropped += 1;
        }
        // :: will compress one or consecutive octets, so the number is greater than or equal to 8
        return doubleColonOctetDropped <= 8 && (doubleColonOctetDropped >= 8 || containsDbColon);
    }
}
