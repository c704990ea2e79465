/*
 * An ImageView subclass with only the context constructor and no overrides, so it behaves exactly
 * like ImageView.
 */
package com.qq.e.tan.adapter.util;

import android.content.Context;
import android.widget.ImageView;

/**
 * 展示广告 Logo 用的 ImageView
 */
public class LogoImageView extends ImageView {

    public LogoImageView(Context context) {
        super(context);
    }

}
