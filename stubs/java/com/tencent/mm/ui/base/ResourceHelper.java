package com.tencent.mm.ui.base;

import android.content.Context;

/**
 * Stand-in for the game runtime UI's resource helper.
 */
public final class ResourceHelper {

    public static String getString(Context context, int resId) {
        return context.getString(resId);
    }

    public static int getColor(Context context, int resId) {
        return context.getColor(resId);
    }
}
