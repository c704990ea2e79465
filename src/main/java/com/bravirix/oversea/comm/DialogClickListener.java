/*
 * Button-click handler for dialogs whose behaviour is chosen by a type code. Types 0 and 1 treat
 * the target as an optional DialogCallback: they dismiss the dialog, then run the callback. Any
 * other type treats the target as a Context, opens the system settings screen and cancels the
 * dialog.
 */
package com.bravirix.oversea.comm;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

public final class DialogClickListener implements DialogInterface.OnClickListener {

    // 0: confirm callback, 1: dismiss callback, otherwise open system settings
    public final int type;

    public final Object target;

    public DialogClickListener(Object obj, int i) {
        this.type = i;
        this.target = obj;
    }

    /**
     * The DialogManager argument is not stored; this only builds a type-0 listener around the
     * callback.
     */
    public DialogClickListener(DialogManager dialogManager, DialogCallback dialogCallback) {
        this.type = 0;
        this.target = dialogCallback;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        int i = this.type;
        if (i == 0) {
            // -1 is DialogInterface.BUTTON_POSITIVE, so type 0 runs the callback only for the
            // positive button; other buttons just dismiss.
            if (which == -1) {
                dialog.dismiss();
                DialogCallback dialogCallback = (DialogCallback) this.target;
                if (dialogCallback != null) {
                    dialogCallback.callback();
                    return;
                }
                return;
            }
            dialog.dismiss();
            return;
        }
        // Type 1 falls through to the code below and runs the callback for whichever button was
        // clicked.
        if (i != 1) {
            Intent intent = new Intent("android.settings.SETTINGS");
            ((Context) this.target).startActivity(intent);
            dialog.cancel();
            return;
        }
        dialog.dismiss();
        DialogCallback dialogCallback2 = (DialogCallback) this.target;
        if (dialogCallback2 != null) {
            dialogCallback2.callback();
        }
    }
}
