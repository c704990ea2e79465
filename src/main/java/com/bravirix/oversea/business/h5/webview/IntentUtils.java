package com.bravirix.oversea.business.h5.webview;

import android.content.Intent;

/**
 * Used after Intent.parseUri so a selector carried inside the URI plays no part in resolution.
 */
public abstract class IntentUtils {

    /** Clears the selector from the given Intent. */
    public static void clearSelector(Intent intent) {
        // Call Intent.setSelector(null) directly.
        intent.setSelector(null);
    }
}
