/*
 * Forwards a click on a dialog button view to the DialogInterface.OnClickListener kept in a
 * DialogListenerHolder. It passes along the dialog and a button code chosen from buttonKind.
 */
package com.bravirix.oversea.comm;

import android.content.DialogInterface;
import android.view.View;

public final class DialogButtonListener implements View.OnClickListener {
    public final DialogListenerHolder listenerHolder;
    public final ThemedDialog dialog;
    public final int buttonKind;

    public DialogButtonListener(DialogListenerHolder paramListenerHolder, ThemedDialog paramThemedDialog, int paramInt) {
        this.buttonKind = paramInt;
        this.listenerHolder = paramListenerHolder;
        this.dialog = paramThemedDialog;
    }

    @Override
    public final void onClick(View paramView) {
        DialogInterface.OnClickListener localClickListener;
        ThemedDialog localThemedDialog;
        // Non-zero kind is the negative button, zero the positive one
        if (this.buttonKind != 0) {
            // The listener is read from the holder at click time, so one set after this object is
            // built is still used.
            localClickListener = this.listenerHolder.clickListener;
            localThemedDialog = this.dialog;
            // -2 is DialogInterface.BUTTON_NEGATIVE, the code standard dialog listeners check for.
            localClickListener.onClick(localThemedDialog, -2);
        } else {
            localClickListener = this.listenerHolder.clickListener;
            localThemedDialog = this.dialog;
            // -1 is DialogInterface.BUTTON_POSITIVE.
            localClickListener.onClick(localThemedDialog, -1);
        }
    }
}
