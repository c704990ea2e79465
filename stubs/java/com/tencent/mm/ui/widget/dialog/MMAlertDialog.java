package com.tencent.mm.ui.widget.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Stand-in for the game runtime UI's alert dialog: title, description, a positive and a negative button.
 */
public class MMAlertDialog {

    public static class Builder {
        private final AlertDialog.Builder builder;

        public Builder(Context context) {
            builder = new AlertDialog.Builder(context);
        }

        public Builder setTitle(CharSequence title) {
            builder.setTitle(title);
            return this;
        }

        public Builder setTitleDesc(CharSequence desc) {
            builder.setMessage(desc);
            return this;
        }

        public Builder setPositiveBtnText(CharSequence text) {
            positiveText = text;
            return this;
        }

        public Builder setPositiveBtnListener(DialogInterface.OnClickListener l) {
            positiveListener = l;
            return this;
        }

        public Builder setNegativeBtnText(CharSequence text) {
            negativeText = text;
            return this;
        }

        public Builder setNegativeBtnListener(DialogInterface.OnClickListener l) {
            negativeListener = l;
            return this;
        }

        public Builder setOnDismissListener(DialogInterface.OnDismissListener l) {
            builder.setOnDismissListener(l);
            return this;
        }

        public AlertDialog show() {
            builder.setPositiveButton(positiveText, positiveListener);
            builder.setNegativeButton(negativeText, negativeListener);
            return builder.show();
        }

        private CharSequence positiveText;
        private DialogInterface.OnClickListener positiveListener;
        private CharSequence negativeText;
        private DialogInterface.OnClickListener negativeListener;
    }
}
