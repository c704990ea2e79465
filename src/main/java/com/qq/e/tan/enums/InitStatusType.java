package com.qq.e.tan.enums;

/**
 * ADN init states as AdnManager stores them (1 not started, 2 initializing, 3 initialized, 4
 * failed).
 */
public enum InitStatusType {
    NOT_STARTED(1),
    INITIALIZING(2),
    INITIALIZED(3),
    FAILED(4);

    public final int code;

    InitStatusType(int code) {
        this.code = code;
    }

    /**
     * The ordinal of the state with this code: 1 initializing, 2 initialized, 3 failed; 0 for not
     * started or an unknown code.
     */
    public static int ordinalOf(int code) {
        for (InitStatusType type : values()) {
            if (type.code == code) {
                return type.ordinal();
            }
        }
        return 0;
    }
}
