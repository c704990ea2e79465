/*
 * Width and height pair with value equality, so two instances with the same dimensions are equal
 * and hash alike, plus shared size constants.
 */
package com.qq.e.tan.api;

public final class AdSize {
    public final int width;
    public final int height;

    /**
     * 未指定尺寸
     */
    public static final AdSize UNSPECIFIED = new AdSize(0, 0);
    
    /**
     * 320*50
     */
    public static final AdSize BANNER_320x50 = new AdSize(320, 50);

    /**
     * 300*250
     */
    public static final AdSize BANNER_300x250 = new AdSize(300, 250);

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    @Override
    public boolean equals(final Object rhs) {
        if (this == rhs) return true;
        if (!(rhs instanceof AdSize)) return false;
        final AdSize other = (AdSize) rhs;
        return width == other.getWidth() && height == other.getHeight();
    }

    @Override
    public int hashCode() {
        // Swaps the 16-bit halves of width, then XORs height; for 320x50, 320<<16 is 20971520, the
        // high half is 0, and XOR 50 gives 20971570.
        return height ^ ((width << 16) | (width >>> 16));
    }

    @Override
    public String toString() {
        return "AdSize{" + "width=" + width + ", height=" + height + '}';
    }
}
