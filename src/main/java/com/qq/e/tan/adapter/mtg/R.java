package com.qq.e.tan.adapter.mtg;

public final class R {

    private R() {
    }
}
