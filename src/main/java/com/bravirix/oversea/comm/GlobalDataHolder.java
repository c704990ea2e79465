/*
 * Holds one process-wide GlobalData instance, built with null at class load.
 */
package com.bravirix.oversea.comm;

public abstract class GlobalDataHolder {
    public static final GlobalData globalData = new GlobalData(null);
}
