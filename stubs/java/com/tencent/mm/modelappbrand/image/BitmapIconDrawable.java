package com.tencent.mm.modelappbrand.image;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * Stand-in for the game runtime's menu icon drawable made from a bitmap.
 */
public class BitmapIconDrawable extends BitmapDrawable {

    public BitmapIconDrawable(Resources res, Bitmap bitmap) {
        super(res, bitmap);
    }
}
