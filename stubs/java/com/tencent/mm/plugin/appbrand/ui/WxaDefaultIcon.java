package com.tencent.mm.plugin.appbrand.ui;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

/**
 * Stand-in for the game runtime's default app icon: a plain grey placeholder.
 */
public final class WxaDefaultIcon {

    public static Drawable get() {
        return new ColorDrawable(Color.LTGRAY);
    }
}
