package com.qq.e.tan.adapter.util;

public final class R {

    private R() {
    }

}
