package com.tencent.wagameglobal.core;

public final class R {
    private R() {}

    public static final class string {
        public static int app_name = 0x7F1200EE;
        private string() {}
    }
}
