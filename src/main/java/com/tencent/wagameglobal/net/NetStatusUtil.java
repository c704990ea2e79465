/*
 * Maps the active network to one of the constant strings. A missing context or connectivity
 * service gives unknown, and no connected network gives none. Wi-Fi gives wifi, and a mobile link
 * is graded by its radio subtype; any other transport gives unknown.
 */
package com.tencent.wagameglobal.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * The current network type as the CGI header X-WXGAME-NETTYPE names it.
 */
public class NetStatusUtil {
    public static final String NET_TYPE_NONE = "none";
    public static final String NET_TYPE_WIFI = "wifi";
    public static final String NET_TYPE_2G = "2g";
    public static final String NET_TYPE_3G = "3g";
    public static final String NET_TYPE_4G = "4g";
    public static final String NET_TYPE_5G = "5g";
    public static final String NET_TYPE_UNKNOWN = "unknown";

    public static String getNetTypeStr(Context context) {
        // A missing context and a missing service both give unknown rather than none, since the
        // state can't be read.
        if (context == null) {
            return NET_TYPE_UNKNOWN;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return NET_TYPE_UNKNOWN;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        // A network that exists but isn't connected, such as one still connecting, counts as none.
        if (info == null || !info.isConnected()) {
            return NET_TYPE_NONE;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return NET_TYPE_WIFI;
        }
        // Ethernet, Bluetooth, VPN and any other non-mobile type give unknown.
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return NET_TYPE_UNKNOWN;
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return NET_TYPE_2G;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return NET_TYPE_3G;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return NET_TYPE_4G;
            case TelephonyManager.NETWORK_TYPE_NR:
                return NET_TYPE_5G;
            // Subtypes not listed, such as NETWORK_TYPE_UNKNOWN, TD_SCDMA or IWLAN, give unknown.
            default:
                return NET_TYPE_UNKNOWN;
        }
    }
}
