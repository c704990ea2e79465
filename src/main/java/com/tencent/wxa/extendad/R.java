package com.tencent.wxa.extendad;

public final class R {
    private R() {
        // NO Code
    }
}
