/*
 * Holds one key/value report pair and its creation time in milliseconds as text.
 */
package com.bravirix.oversea.comm;

public final class ReportEntry {
    public String key;
    public String value;
    public final String timestamp = String.valueOf(System.currentTimeMillis());
}
