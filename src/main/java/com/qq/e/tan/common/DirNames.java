package com.qq.e.tan.common;

public final class DirNames {

    private DirNames() {
    }

    /**
     * Directory names are used as given.
     */
    public static String resolve(String name) {
        return name;
    }
}
