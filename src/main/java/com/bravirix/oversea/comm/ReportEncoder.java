package com.bravirix.oversea.comm;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Report and key=value helpers.
 */
public abstract class ReportEncoder {
    public static final Pattern ipv4Pattern =
            Pattern.compile("^(([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.){3}([01]?\\d\\d?|2[0-4]\\d|25[0-5])$");
    public static final Pattern ipv6StandardPattern = Pattern.compile("^(?:[0-9a-fA-F]{1,4}:){7}[0-9a-fA-F]{1,4}$");
    public static final Pattern ipv6CompressedPattern =
            Pattern.compile("^((?:[0-9A-Fa-f]{1,4}(?::[0-9A-Fa-f]{1,4})*)?)::((?:[0-9A-Fa-f]{1,4}(?::[0-9A-Fa-f]{1,4})*)?)$");

    /**
     * Encodes a report value so that it fits in one report field: types 1 and 3 are URL-encoded
     * (UTF-8), any other type is returned as it is.
     */
    public static String encode(int type, String value) {
        if (value == null) {
            return "";
        }
        if (type != 1 && type != 3) {
            return value;
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (Exception e) {
            return value;
        }
    }

    /** "wifi", "4g", "3g", "2g" or "unknown". */
    public static String networkType(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            if (info == null || !info.isConnected()) {
                return "unknown";
            }
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                return "wifi";
            }
            switch (info.getSubtype()) {
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                case TelephonyManager.NETWORK_TYPE_GSM:
                    return "2g";
                case TelephonyManager.NETWORK_TYPE_LTE:
                case TelephonyManager.NETWORK_TYPE_NR:
                    return "4g";
                default:
                    return "3g";
            }
        } catch (Exception e) {
            return "unknown";
        }
    }

    /**
     * The code assembles a hidden name from these word fragments; that assembly is not rebuilt
     * here, so the result is always "".
     */
    public static String combine(String[] fragments) {
        return "";
    }

    /** "a=1&b=2" to {a:1, b:2}, values URL-decoded; pieces without "=" are skipped. */
    public static HashMap parse(String text) {
        HashMap<String, String> map = new HashMap<>();
        if (TextUtils.isEmpty(text)) {
            return map;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) {
                continue;
            }
            String value = pair.substring(eq + 1);
            try {
                value = URLDecoder.decode(value, "UTF-8");
            } catch (Exception ignored) {
            }
            map.put(pair.substring(0, eq), value);
        }
        return map;
    }

    /** The inverse of parse: "k=v&..." with URL-encoded values. */
    public static String build(HashMap map) {
        StringBuilder sb = new StringBuilder();
        for (Object o : map.entrySet()) {
            Map.Entry e = (Map.Entry) o;
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(e.getKey()).append('=').append(encode(1, String.valueOf(e.getValue())));
        }
        return sb.toString();
    }
}
