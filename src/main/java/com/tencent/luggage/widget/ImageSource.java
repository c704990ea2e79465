package com.tencent.luggage.widget;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public final class ImageSource {

    // Bitmap
    private final Bitmap bitmap;

    // Resource ID
    private final Integer resourceId;
    // Image URI
    private final Uri uri;

    private int sWidth;
    private int sHeight;
    private Rect sRegion;

    private boolean tile;
    private boolean cached;

    private ImageSource(Uri uri) {
        String uriString = uri.toString();
        // If the file path does not exist as given, fall back to the URL-decoded form
       if (uriString.startsWith("file:///")) {
            File uriFile = new File(uriString.substring(("file:///").length() - 1));
            if (!uriFile.exists()) {
                try {
                    // A path such as "a%20b.png" is retried as "a b.png". If decoding fails, the
                    // original URI is kept.
                    uri = Uri.parse(URLDecoder.decode(uriString, "UTF-8"));
                } catch (UnsupportedEncodingException e) {}
            }
        }


        this.bitmap = null;
        this.uri = uri;
        this.resourceId = null;
        // URI sources start with tiling enabled.
        this.tile = true;
    }

    /**
     * Create an instance from a URI string. A string without a scheme is treated as a file path.
     * @param uriString uri string for the image to display.
     * @return a new {@link ImageSource} instance.
     */
    public static ImageSource of(String uriString) {
        if (uriString == null) {
            throw new NullPointerException("Uri must not be null");
        }
        if (!uriString.contains("://")) {
            if (uriString.startsWith("/")) {
                uriString = uriString.substring(1);
            }
            uriString = "file:///" + uriString;
        }
        return new ImageSource(Uri.parse(uriString));
    }

    protected final Uri getUri() {
        return uri;
    }

    protected final Bitmap getBitmap() {
        return bitmap;
    }

    protected final Integer getResourceId() {
        return resourceId;
    }

    protected final boolean isTile() {
        return tile;
    }

    protected final int getSWidth() {
        return sWidth;
    }

    protected final int getSHeight() {
        return sHeight;
    }

    protected final Rect getSRegion() {
        return sRegion;
    }

    protected final boolean isCached() {
        return cached;
    }



}
