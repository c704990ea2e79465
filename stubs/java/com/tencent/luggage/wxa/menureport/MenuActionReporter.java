package com.tencent.luggage.wxa.menureport;

import android.util.Log;

import com.tencent.mm.plugin.appbrand.AppBrandPage;

/**
 * Stand-in for the game runtime's menu action reporter: logs the action ids it is given.
 */
public final class MenuActionReporter {

    public static void report(AppBrandPage page, int action) {
        Log.i("MenuActionReporter", "report " + (page == null ? null : page.getAppId()) + " " + action);
    }
}
