package com.tencent.mm.plugin.appbrand;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the game runtime's page: the context it shows in and the runtime it belongs to.
 */
public class AppBrandPage {

    private Context context;
    private AppBrandRuntime runtime;

    public Context getContext() {
        return context;
    }

    public AppBrandRuntime getRuntime() {
        return runtime;
    }

    public String getAppId() {
        return runtime == null ? null : runtime.getAppId();
    }

    /** Attaches the page to a context and a runtime. */
    public void attach(Context context, AppBrandRuntime runtime) {
        this.context = context;
        this.runtime = runtime;
    }

    public void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
