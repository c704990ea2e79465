package com.qq.e.tan.common;

import android.content.Context;

public final class ContextInitializer {

    private ContextInitializer() {
    }

    /**
     * Stores the application context and starts the advertising id lookup.
     */
    public static void initialize(Context context) {
        ContextStore.instance.attach(context);
        GaidFetcher.fetch(context.getApplicationContext());
    }
}
