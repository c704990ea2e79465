package com.tencent.luggage.widget.decoder;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

/**
 * Failures are reported by throwing, and any Exception type is allowed.
 */
public interface BitmapDecoder {
    /**
     * Decode an image from a URI into a bitmap.
     * @param context context
     * @param uri URI of image
     * @return decoded bitmap
     * @throws Exception if an error occurs during decoding
     */
    Bitmap decode(Context context, Uri uri) throws Exception;
}
