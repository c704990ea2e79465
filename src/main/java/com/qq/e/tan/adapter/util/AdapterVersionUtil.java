package com.qq.e.tan.adapter.util;

public class AdapterVersionUtil {

    /**
     * Returns the current adapter version.
     *
     * @return The formatted version number as a string.
     */
    public static String getAdapterVersion() {
        // Fixed literal; it changes only when edited here by hand.
        return "1.0";
    }
}
