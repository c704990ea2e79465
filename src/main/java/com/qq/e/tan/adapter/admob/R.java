package com.qq.e.tan.adapter.admob;

/**
 * sdkAdapter 的R文件
 */
public final class R {
    private R() {
    }
}
