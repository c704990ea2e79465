package com.qq.e.tan.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.qq.e.tan.init.GlobalsHolder;

/**
 * The SDK's own preferences file, opened with the context that init stored in GlobalState.
 */
public final class PreferenceUtil {
    public static final String NAME = "tan_sdk_prefs";

    private PreferenceUtil() {
    }

    public static SharedPreferences getPreferences() {
        return GlobalsHolder.state.context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static void putInt(int value, String key) {
        getPreferences().edit().putInt(key, value).apply();
    }

    public static void saveInt(int value, String key) {
        putInt(value, key);
    }

    public static void saveStatus(int value, String key) {
        putInt(value, key);
    }
}
