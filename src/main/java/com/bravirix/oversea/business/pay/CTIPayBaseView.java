/*
 * Holds the Activity a pay channel runs on, as given when the view is built.
 */
package com.bravirix.oversea.business.pay;

import android.app.Activity;

/**
 * The screen a channel pays from.
 */
public final class CTIPayBaseView {
    private final Activity activity;

    public CTIPayBaseView(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }
}
