package com.bravirix.oversea.comm;

import android.content.DialogInterface;

/**
 * The click listener a ThemedDialog's buttons report to.
 */
public final class DialogListenerHolder {
    public DialogInterface.OnClickListener clickListener;
}
