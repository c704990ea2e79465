/*
 * Holds one process-wide SoReporter set through setSoReporter, replacing any earlier one.
 */
package com.tencent.solinker;

public class SoLinkerHelper {
    static SoReporter sSoReporter;

    public static void setSoReporter(SoReporter reporter) {
        sSoReporter = reporter;
    }
}
