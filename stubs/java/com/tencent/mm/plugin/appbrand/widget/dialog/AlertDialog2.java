package com.tencent.mm.plugin.appbrand.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for the game runtime's in-page alert: title, message and a positive button, shown by the page's dialog
 * stack.
 */
public class AlertDialog2 implements DialogWidget, DialogInterface {

    private final Context context;
    private final LinearLayout content;
    private final TextView titleView;
    private final TextView messageView;
    private final Button positiveButton;
    private PageStack stack;
    private boolean cancelable = true;
    private boolean canceledOnTouchOutside = true;

    public AlertDialog2(Context context) {
        this.context = context;
        content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.WHITE);
        titleView = new TextView(context);
        messageView = new TextView(context);
        positiveButton = new Button(context);
        positiveButton.setVisibility(View.GONE);
        content.addView(titleView);
        content.addView(messageView);
        content.addView(positiveButton);
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setMessage(CharSequence message) {
        messageView.setText(message);
    }

    public CharSequence getMessage() {
        return messageView.getText();
    }

    public void setPositiveButton(int textRes, DialogInterface.OnClickListener listener) {
        positiveButton.setText(context.getString(textRes));
        positiveButton.setVisibility(View.VISIBLE);
        positiveButton.setOnClickListener(v -> listener.onClick(this, DialogInterface.BUTTON_POSITIVE));
    }

    public Button getPositiveButton() {
        return positiveButton;
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public void setCanceledOnTouchOutside(boolean cancel) {
        this.canceledOnTouchOutside = cancel;
    }

    @Override
    public View getContentView() {
        return content;
    }

    @Override
    public void onShow(PageStack stack) {
        this.stack = stack;
    }

    @Override
    public void onWidthChanged(int widthPx) {
    }

    @Override
    public void onCancelled() {
    }

    @Override
    public boolean isCanceledOnTouchOutside() {
        return canceledOnTouchOutside;
    }

    @Override
    public boolean isCancelable() {
        return cancelable;
    }

    @Override
    public int getDialogLevel() {
        return 0;
    }

    @Override
    public boolean isFullScreen() {
        return false;
    }

    @Override
    public void onDismissed() {
    }

    @Override
    public void cancel() {
        dismiss();
    }

    @Override
    public void dismiss() {
        if (stack != null) {
            stack.dismissDialog(this);
        }
    }
}
