package com.tencent.mm.plugin.appbrand.widget.dialog;

/**
 * Stand-in for the game runtime's listener of dialogs leaving a page's dialog stack.
 */
public interface DialogDismissListener {
    void onDialogDismissed(DialogWidget dialogWidget);
}
