/*
 * Small string helpers for the log code: one joins a path part and its separator, one wraps a hash
 * code between two strings, and one appends an exception message to a prefix and logs it.
 */
package com.bravirix.comm.log;

import com.bravirix.comm.CTILog;

public abstract class LogStrings {
    public static String appendAll(StringBuilder sb, String folder, String separator) {
        sb.append(folder);
        sb.append(separator);
        return sb.toString();
    }
    public static StringBuilder buildString(int hashCode, String s1, String s2) {
        StringBuilder stringBuilder = new StringBuilder(s1);
        stringBuilder.append(hashCode);
        stringBuilder.append(s2);
        return stringBuilder;
    }
    public static void logException(Exception e, StringBuilder stringBuffer, String tag) {
        stringBuffer.append(e.getMessage());
        CTILog.e(tag, stringBuffer.toString());
    }
}
