package com.qq.e.tan.common;

import android.content.Context;

/**
 * Loads a class named by the server config (an adapter or a network helper) through the app's class
 * loader and checks that it is of the expected type.
 */
public final class ClassLoaderUtil {

    private ClassLoaderUtil() {
    }

    /**
     * @throws ClassNotFoundException when no such class exists
     * @throws ClassCastException     when the class is not a subtype of type
     */
    public static <T> Class<? extends T> loadClass(Context context, String className, Class<T> type)
            throws ClassNotFoundException {
        ClassLoader loader = context != null ? context.getClassLoader() : null;
        if (loader == null) {
            loader = ClassLoaderUtil.class.getClassLoader();
        }
        return Class.forName(className, false, loader).asSubclass(type);
    }
}
