package com.qq.e.tan.adapter.tradplus;

public final class R {
    private R() {
    }
}
