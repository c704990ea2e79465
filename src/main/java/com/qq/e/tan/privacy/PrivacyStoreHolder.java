/*
 * Holds the single PrivacyStore instance, created once when this class loads; PrivacyChecker reads
 * from it.
 */
package com.qq.e.tan.privacy;

public abstract class PrivacyStoreHolder {

    public static final PrivacyStore store = new PrivacyStore();
}
