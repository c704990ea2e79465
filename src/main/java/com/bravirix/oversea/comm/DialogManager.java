/*
 * Keeps the Context for building dialogs, plus slots for two themed dialogs and one network
 * dialog, all null until assigned.
 */
package com.bravirix.oversea.comm;

import android.content.Context;

public final class DialogManager {

    public ThemedDialog primaryDialog = null;

    public ThemedDialog secondaryDialog = null;

    public NetDialog netDialog = null;

    public final Context context;

    public DialogManager(Context context) {
        this.context = context;
    }
}
