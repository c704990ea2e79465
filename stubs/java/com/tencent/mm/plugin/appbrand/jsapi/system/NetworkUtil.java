package com.tencent.mm.plugin.appbrand.jsapi.system;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Stand-in for the game runtime's network type helper: none, wifi, or mobile, from ConnectivityManager.
 */
public final class NetworkUtil {
    private NetworkUtil() {
    }

    public enum NetworkType {
        None("none"), Wifi("wifi"), Mobile("mobile"), Unknown("unknown");

        public final String typeName;

        NetworkType(String typeName) {
            this.typeName = typeName;
        }

        public String getTypeName() {
            return typeName;
        }
    }

    @SuppressWarnings("deprecation")
    public static NetworkType getNetworkType(Context context) {
        if (context == null) {
            return NetworkType.Unknown;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NetworkType.None;
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? NetworkType.Wifi : NetworkType.Mobile;
    }
}
