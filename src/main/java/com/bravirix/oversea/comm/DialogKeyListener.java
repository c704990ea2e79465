/*
 * Key listener that dismisses a dialog and runs an optional callback. Depending on mode, it reacts
 * either to every key event or only to release of the back key.
 */
package com.bravirix.oversea.comm;

import android.content.DialogInterface;
import android.view.KeyEvent;

public final class DialogKeyListener implements DialogInterface.OnKeyListener {

    // 0: react only to the back key being released, otherwise to any key
    public final int mode;

    public final DialogCallback callback;

    public DialogKeyListener(DialogCallback dialogCallback, int i) {
        this.mode = i;
        this.callback = dialogCallback;
    }

    @Override // android.content.DialogInterface.OnKeyListener
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // A non-zero mode reacts to each key event delivered, whatever the key code or action.
        if (this.mode != 0) {
            dialog.dismiss();
            DialogCallback dialogCallback = this.callback;
            if (dialogCallback != null) {
                dialogCallback.callback();
            }
            return false;
        }
        // 4 is KeyEvent.KEYCODE_BACK and action 1 is ACTION_UP, so one back press fires once, on
        // release.
        if (keyCode == 4) {
            if (event.getAction() == 1) {
                dialog.dismiss();
                DialogCallback dialogCallback2 = this.callback;
                if (dialogCallback2 != null) {
                    dialogCallback2.callback();
                }
            }
        }
        // Every path returns false, so the event is never consumed and the dialog's default key
        // handling still runs.
        return false;
    }
}
