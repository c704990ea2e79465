/*
 * Reads and writes strings in one private SharedPreferences file through a static Context that
 * callers must first assign to appContext. While that context is null, every method logs an error,
 * reads return an empty string and writes do nothing.
 */
package com.bravirix.http.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.bravirix.comm.CTILog;

public abstract class SharedPrefsUtils {

    /**
     * Each key name gets the current time in milliseconds appended when the class initializes, so
     * the names differ from one process start to the next.
     */
    public static final String acpModelKey = "ACP_MODEL" + System.currentTimeMillis();
    public static final String alModelKey = "AL_MODEL" + System.currentTimeMillis();
    public static final String flModelKey = "FL_MODEL" + System.currentTimeMillis();
    public static final String slModelKey = "SL_MODEL" + System.currentTimeMillis();
    public static final String tlModelKey = "TL_MODEL" + System.currentTimeMillis();

    public static Context appContext;

    /**
     * An absent key also yields an empty string, so "missing" and "stored empty" look the same.
     */
    public static String getString2(String key) {
        String stringValue = "";
        if (appContext == null) {
            CTILog.e("SPUtils", "http-core, getString context null!");
            return stringValue;
        }
        SharedPreferences sharedPreferences = appContext.getSharedPreferences("BravirixHTTPSP", Context.MODE_PRIVATE);
        stringValue = sharedPreferences.getString(key, stringValue);
        return stringValue;
    }

    /**
     * Unlike getString2, an absent key yields null, but a missing context still yields an empty
     * string.
     */
    public static String getStringOrNull(String key) {
        String stringValue = "";
        if (appContext == null) {
            CTILog.e("SPUtils", "http-core, getString context null!");
            return stringValue;
        }
        SharedPreferences sharedPreferences = appContext.getSharedPreferences("BravirixHTTPSP", Context.MODE_PRIVATE);
        stringValue = sharedPreferences.getString(key, null);
        return stringValue;
    }

    public static void putString2(String key, String value) {
        if (appContext == null) {
            CTILog.e("SPUtils", "http-core, putString context null!");
            return;
        }
        SharedPreferences sharedPreferences = appContext.getSharedPreferences("BravirixHTTPSP", Context.MODE_PRIVATE);
        // apply writes to disk in the background and reports no failure to the caller.
        sharedPreferences.edit().putString(key, value).apply();
    }
}
