/*
 * Provides static helpers that convert between dp and pixels and read dimensions, colors,
 * drawables and floats from resources or theme attributes. Screen density is read from the first
 * non-null context and kept in a static field, and pixel sizes are cached per resource id. The
 * stored scale is set and returned but not used by any conversion here.
 */
package com.tencent.wagameglobal.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.util.SparseIntArray;
import android.util.TypedValue;

import androidx.annotation.ColorInt;
import androidx.core.content.ContextCompat;

public class WeUIResHelper {
    private static final String TAG = "WeUIResHelper";
    public static final float TEXT_SIZE_NORMAL = 1;
    private static final String TEXT_SIZE_SCALE_KEY = "text_size_scale_key";
    /**
     * Keyed by resource id; a cached 0 looks the same as a miss, so zero-sized dimensions are read
     * again on each call.
     */
    private static SparseIntArray dimensionPixelCache = new SparseIntArray();
    private static float scale = 1;


    /**
     * -1 means not read yet; getDensity returns -1 if only called with null before any read.
     */
    private static float density = -1;

    /**
     * Rounds to the nearest pixel, so 1 dp at density 2.75 gives 3.
     */
    public static int fromDPToPix(Context context, int dp) {
        float density = getDensity(context);
        return Math.round(dp * density);
    }

    /**
     * Rounds to the nearest dp, so 10 px at density 3 gives 3.
     */
    public static int fromPixToDP(Context context, int pix) {
        float density = getDensity(context);
        return Math.round(pix / density);
    }

    /**
     * Returns pixels, not dp, cached after the first lookup; a null context logs and returns 0.
     */
    public static int getDPSize(Context context, int resId) {
        if (context == null) {
            Log.e(TAG, "get dimension pixel size, resId %d, but context is null" + resId);
            return 0;
        }

        int dp = dimensionPixelCache.get(resId, 0);
        if (dp == 0) {
            dp = context.getResources().getDimensionPixelSize(resId);
            dimensionPixelCache.put(resId, dp);
        }


        return dp;
    }

    /**
     * Only the first successful read counts; later contexts are not consulted.
     */
    public static float getDensity(Context context) {
        if (context != null && density < 0) {
            density = context.getResources().getDisplayMetrics().density;
        }
        return density;
    }

    public static void setScaleSize(float scale) {
        WeUIResHelper.scale = scale;
    }

    /**
     * The context argument is not used.
     */
    public static float getScaleSize(Context context) {
        return scale;
    }

    public static Drawable getAttrDrawable(Context context, int attr) {
        TypedArray ta = context.obtainStyledAttributes(new int[]{attr});
        Drawable resultDrawable = ta.getDrawable(0);
        ta.recycle();
        return resultDrawable;
    }

    public static float getAttrFloatValue(Context context, int attr) {
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = context.getTheme();
        theme.resolveAttribute(attr, typedValue, true);

        return typedValue.getFloat();
    }

    /**
     * With references resolved, data holds the color value directly, which works only when the
     * attribute resolves to a plain color.
     */
    public static int getAttrColor(Context context, int attr) {
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = context.getTheme();
        theme.resolveAttribute(attr, typedValue, true);
        @ColorInt int color = typedValue.data;

        return color;
    }

    /**
     * Uses the resolved resource id, so the attribute must point to a color resource or selector
     * rather than hold an inline color.
     */
    public static ColorStateList getAttrColorStateList(Context context, int attr) {
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = context.getTheme();
        theme.resolveAttribute(attr, typedValue, true);
        int colorRes = typedValue.resourceId;
        ColorStateList colorList = ContextCompat.getColorStateList(context, colorRes);
        return colorList;
    }

    public static int getAttrDimen(Context context, int attr) {
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = context.getTheme();
        theme.resolveAttribute(attr, typedValue, true);
        // Converts the packed dimension value to whole pixels using the context's display metrics.
        int result = TypedValue.complexToDimensionPixelSize(typedValue.data, context.getResources()
                .getDisplayMetrics());
        return result;
    }

}
