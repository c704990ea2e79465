/*
 * Holds the single PrivacyChecker instance, created once when this class loads.
 */
package com.qq.e.tan.privacy;

public abstract class PrivacyCheckerHolder {

    public static final PrivacyChecker checker = new PrivacyChecker();
}
