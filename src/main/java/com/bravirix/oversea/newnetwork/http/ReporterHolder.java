/*
 * Holds one shared NetworkManager2, created when this class is first initialized.
 */
package com.bravirix.oversea.newnetwork.http;

public abstract class ReporterHolder {
    public static final NetworkManager2 reporter = new NetworkManager2();
}
