/*
 * Turns Mintegral's error text into a code and message pair. Only the text before the first colon
 * is tried as the code, and the whole text is always kept as the message.
 */
package com.qq.e.tan.adapter.mintegral.util;

import android.text.TextUtils;
import android.util.Pair;

/**
 * Mintegral 只回调错误描述字符串，这里把它转换成 (错误码, 错误信息)
 */
public class ErrorAdapter {

    /**
     * 无法从描述中解析出错误码时使用
     */
    public static final int UNKNOWN_ERROR_CODE = -1;

    /**
     * 描述以 "错误码:" 开头时取出该错误码，否则错误码为 -1；错误信息原样返回
     */
    public static Pair<Integer, String> adaptError(String errorMsg) {
        if (TextUtils.isEmpty(errorMsg)) {
            return new Pair<>(UNKNOWN_ERROR_CODE, "unknown error");
        }
        // e.g. "3507: no fill" gives (3507, "3507: no fill"); "timeout" or ": x" gives (-1, text).
        // colon > 0 skips a leading colon, and trim allows spaces, as in " 12 :x".
        int colon = errorMsg.indexOf(':');
        if (colon > 0) {
            try {
                return new Pair<>(Integer.parseInt(errorMsg.substring(0, colon).trim()), errorMsg);
            } catch (NumberFormatException e) {
                // 不是错误码开头，按未知错误码处理
            }
        }
        return new Pair<>(UNKNOWN_ERROR_CODE, errorMsg);
    }
}
