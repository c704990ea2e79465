/*
 * Plain Dialog subclass that only forwards a Context and a theme resource id to Dialog.
 */
package com.bravirix.oversea.comm;

import android.app.Dialog;
import android.content.Context;

public final class ThemedDialog extends Dialog {
    public ThemedDialog(Context context, int themeId) {
        super(context, themeId);
    }
}
