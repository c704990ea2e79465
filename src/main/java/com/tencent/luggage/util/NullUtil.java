/*
 * Returns true only for a null reference and makes no other check.
 */
package com.tencent.luggage.util;

public final class NullUtil {

    private NullUtil() {
    }

    public static boolean isNull(Object o) {
        return o == null;
    }
}
