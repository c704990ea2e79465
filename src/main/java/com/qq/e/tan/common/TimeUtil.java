package com.qq.e.tan.common;

import java.util.UUID;

public final class TimeUtil {

    private TimeUtil() {
    }

    /**
     * Per-load request id: the current time followed by a random part.
     */
    public static String generateRequestId() {
        return System.currentTimeMillis() + "_" + UUID.randomUUID().toString().replace("-", "").substring(0, 16);
    }

    public static String now() {
        return generateRequestId();
    }
}
