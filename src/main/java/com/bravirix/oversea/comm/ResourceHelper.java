package com.bravirix.oversea.comm;

import android.content.Context;
import android.os.Build;
import android.util.Base64;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Device facts for the reports, string resources by name, and the pay SDK's own preferences.
 */
public abstract class ResourceHelper {
    private static final String PREFS = "BravirixResource";

    public static boolean collectEnabled = true;
    public static String cachedDeviceInfo = "";
    public static final String[] cpuInfo = {"", ""};

    public static String getDevice() {
        return Build.DEVICE == null ? "" : Build.DEVICE;
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER == null ? "" : Build.MANUFACTURER;
    }

    public static String getSdkVersion() {
        return "androidoversea_v6.00.81";
    }

    public static String getShowModel() {
        return Build.MODEL == null ? "" : Build.MODEL;
    }

    /** The first non-loopback IPv4 address of this device, or "". */
    public static String getPhoneIp() {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return "";
    }

    /** A string resource of the app by name, or "" if there is none. */
    public static String getString(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return id == 0 ? "" : context.getString(id);
    }

    public static void putString(Context context, String key, String value) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    /** Base64 (no line breaks) of the bytes, as receipts are sent. */
    public static String encode(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }
}
