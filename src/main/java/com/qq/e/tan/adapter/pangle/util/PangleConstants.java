package com.qq.e.tan.adapter.pangle.util;

/**
 * Constants for Pangle ADN Adapter
 */
public class PangleConstants {
    
    /**
     * Default ad expire time (2 hours)
     */
    public static final long AD_EXPIRE_TIME = 2 * 60 * 60 * 1000L;
}
