/*
 * Holds the single shared ReportDataStore, created at class load.
 */
package com.bravirix.oversea.comm;

public abstract class ReportDataHolder {
    public static final ReportDataStore reportStore = new ReportDataStore();
}
