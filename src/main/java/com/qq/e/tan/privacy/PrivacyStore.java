/*
 * Caches IAB TCF and GPP values read from the prefs field, which must be set before loadFromPrefs
 * is called. Each call replaces every cached value. Missing strings become empty, and a missing
 * gdprApplies becomes -1. Each consent flag is true only when the digit it reads is 1.
 */
package com.qq.e.tan.privacy;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.qq.e.tan.common.Logger2;

/**
 * IAB TCF / GPP 同意信息的本地缓存，从 SharedPreferences 读取。
 */
public final class PrivacyStore {

    public String gppString;
    public volatile String tcString;
    public SharedPreferences prefs;
    public volatile int gdprApplies;
    public volatile String vendorConsents;
    public boolean purposeConsent;
    public boolean vendorOneConsent;
    public static final int DEFAULT_VALUE = 0;

    public void loadFromPrefs() {
        SharedPreferences prefs = this.prefs;
        Logger2.log(1, "updateIABString ump test", prefs.getString("IABTCF_TCString", "111"));
        this.tcString = this.prefs.getString("IABTCF_TCString", "");
        this.gdprApplies = this.prefs.getInt("IABTCF_gdprApplies", -1);
        this.vendorConsents = this.prefs.getString("IABTCF_VendorConsents", "");
        boolean flagOne;
        try {
            // The length check keeps charAt(1439) in range. Example: a 1440-character string
            // ending in '1' gives true, and a 1439-character string gives false.
            if (!TextUtils.isEmpty(this.vendorConsents) && this.vendorConsents.length() > 1439) {
                flagOne = Character.getNumericValue(this.vendorConsents.charAt(1439)) == 1;
            } else {
                flagOne = false;
            }
            // A failure inside the try leaves the flag false rather than letting the exception
            // escape.
            this.vendorOneConsent = flagOne;
        } catch (Exception e) {
            Logger2.log("e", "vendor error", e, 1);
            this.vendorOneConsent = false;
        }
        String purposeConsents = this.prefs.getString("IABTCF_PurposeConsents", "");
        try {
            if (!TextUtils.isEmpty(purposeConsents)) {
                // Only the first character counts; '1' gives true, and '0' or any other character
                // gives false.
                flagOne = Character.getNumericValue(purposeConsents.charAt(0)) == 1;
            } else {
                flagOne = false;
            }
            this.purposeConsent = flagOne;
        } catch (Exception e) {
            Logger2.log("e", "purpose1 error", e, 1);
            this.purposeConsent = false;
        }
        this.gppString = this.prefs.getString("IABGPP_HDR_GppString", "");
    }
}
