package com.tencent.mm.plugin.appbrand.widget.dialog;

import android.view.View;

/**
 * Stand-in for the game runtime's in-page dialog: a content view that the page's dialog stack shows over the game.
 */
public interface DialogWidget {
    View getContentView();

    void onShow(PageStack stack);

    void onWidthChanged(int widthPx);

    void onCancelled();

    boolean isCanceledOnTouchOutside();

    boolean isCancelable();

    int getDialogLevel();

    boolean isFullScreen();

    void onDismissed();

    void dismiss();
}
