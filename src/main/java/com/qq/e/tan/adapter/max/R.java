package com.qq.e.tan.adapter.max;

public final class R {
    private R() {
    }

}
