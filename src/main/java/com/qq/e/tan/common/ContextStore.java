package com.qq.e.tan.common;

import android.content.Context;

/**
 * Holds the application context for helpers that have no context of their own.
 */
public final class ContextStore {
    public static final ContextStore instance = new ContextStore();
    public volatile Context context;

    public void attach(Context context) {
        this.context = context.getApplicationContext();
    }
}
