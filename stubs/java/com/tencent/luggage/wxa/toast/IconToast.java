package com.tencent.luggage.wxa.toast;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.Toast;

/**
 * Stand-in for the game runtime's toast with an icon: shows its text as a plain toast.
 */
public class IconToast {

    private final Context context;
    private CharSequence text = "";
    private Drawable icon;

    public IconToast(Context context, boolean shortDuration) {
        this.context = context;
    }

    public void setText(CharSequence text) {
        this.text = text;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public void show() {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
