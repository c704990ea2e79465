package com.qq.e.tan.adapter.serafino;

public final class R {
    
    // Private constructor to prevent instantiation
    private R() {
    }
}
