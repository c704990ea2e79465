/*
 * Holds a numeric code and a message as one mutable result.
 */
package com.tencent.solinker;

class InstallResult {
    int code;
    String msg;

    InstallResult(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }
}
