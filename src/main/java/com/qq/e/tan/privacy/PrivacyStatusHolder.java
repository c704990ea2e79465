package com.qq.e.tan.privacy;

/**
 * Single shared status object; all three statuses start as UNSET.
 */
public abstract class PrivacyStatusHolder {

    public static final PrivacyStatus status = new PrivacyStatus();
}
