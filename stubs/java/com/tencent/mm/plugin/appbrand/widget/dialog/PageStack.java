package com.tencent.mm.plugin.appbrand.widget.dialog;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the game runtime's page dialog stack: shows in-page dialogs over the game page (in the container the
 * page gives it), the last shown on top, and tells its listeners when one leaves.
 */
public class PageStack {

    private final List<DialogWidget> dialogs = new ArrayList<>();
    private final List<DialogDismissListener> listeners = new ArrayList<>();
    private ViewGroup container;

    public void setContainer(ViewGroup container) {
        this.container = container;
    }

    public void showDialog(DialogWidget dialog) {
        dialogs.add(dialog);
        View content = dialog.getContentView();
        if (container != null && content != null && content.getParent() == null) {
            container.addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        dialog.onShow(this);
    }

    public void dismissDialog(DialogWidget dialog) {
        if (!dialogs.remove(dialog)) {
            return;
        }
        View content = dialog.getContentView();
        if (content != null && content.getParent() instanceof ViewGroup) {
            ((ViewGroup) content.getParent()).removeView(content);
        }
        dialog.onDismissed();
        for (DialogDismissListener l : new ArrayList<>(listeners)) {
            l.onDialogDismissed(dialog);
        }
    }

    public DialogWidget getCurrentDialog() {
        return dialogs.isEmpty() ? null : dialogs.get(dialogs.size() - 1);
    }

    public void addOnDismissListener(DialogDismissListener l) {
        listeners.add(l);
    }

    public void removeOnDismissListener(DialogDismissListener l) {
        listeners.remove(l);
    }
}
