package com.qq.e.tan.adapter.pangle;

public final class R {

    private R() {

    }
}
