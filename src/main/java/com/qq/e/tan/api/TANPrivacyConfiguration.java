/*
 * Static access to the three tri-state privacy fields of the shared PrivacyStatusHolder.status
 * object. Each setter writes one field and saves its int value through PreferenceUtil under a
 * fixed key, but only when status.initialized is true. The boolean getters collapse the three
 * states to a boolean, while the State getters return the raw enum, UNSET included.
 */
package com.qq.e.tan.api;

import com.qq.e.tan.common.PreferenceUtil;
import com.qq.e.tan.privacy.PrivacyStatus;
import com.qq.e.tan.privacy.PrivacyStatusHolder;

public class TANPrivacyConfiguration {
    public static boolean isDoNotSell() {
        // Only TRUE counts, so UNSET and FALSE both read as false.
        return PrivacyStatusHolder.status.dataSharingStatus == TriStatePrivacyStatus.TRUE;
    }

    public static void setDoNotSell(boolean doNotSell) {
        PrivacyStatus status = PrivacyStatusHolder.status;
        status.dataSharingStatus = doNotSell ? TriStatePrivacyStatus.TRUE : TriStatePrivacyStatus.FALSE;
        // Before initialization the change is kept only on the shared object, and nothing is
        // saved.
        if (status.initialized) {
            PreferenceUtil.saveInt(status.dataSharingStatus.getValue(), "privacy_do_not_sell");
        }
    }

    public static boolean isAgeRestrictedUser() {
        return PrivacyStatusHolder.status.personalAdStatus == TriStatePrivacyStatus.TRUE;
    }

    public static void setAgeRestrictedUser(boolean ageRestrictedUser) {
        PrivacyStatus status = PrivacyStatusHolder.status;
        status.personalAdStatus = ageRestrictedUser ? TriStatePrivacyStatus.TRUE : TriStatePrivacyStatus.FALSE;
        if (status.initialized) {
            PreferenceUtil.saveInt(status.personalAdStatus.getValue(), "privacy_age_restricted_user");
        }
    }

    public static boolean hasUserConsent() {
        // Inverted test: UNSET reads as consent, so this stays true until consent is explicitly
        // set to false.
        return PrivacyStatusHolder.status.thirdPartyStatus != TriStatePrivacyStatus.FALSE;
    }

    public static void setUserConsent(boolean userConsent) {
        PrivacyStatus status = PrivacyStatusHolder.status;
        status.thirdPartyStatus = userConsent ? TriStatePrivacyStatus.TRUE : TriStatePrivacyStatus.FALSE;
        if (status.initialized) {
            PreferenceUtil.saveInt(status.thirdPartyStatus.getValue(), "privacy_user_consent");
        }
    }

    public static TriStatePrivacyStatus getDoNotSellState() {
        return PrivacyStatusHolder.status.dataSharingStatus;
    }

    public static TriStatePrivacyStatus getUserConsentState() {
        return PrivacyStatusHolder.status.thirdPartyStatus;
    }

    public static TriStatePrivacyStatus getAgeRestrictedUserState() {
        return PrivacyStatusHolder.status.personalAdStatus;
    }

    public enum TriStatePrivacyStatus {
        /**
         * Saved ints are 0, -1 and 1; the setters only ever produce TRUE or FALSE, never UNSET.
         */
        UNSET(0),FALSE(-1), TRUE(1);
        public final int value;

        TriStatePrivacyStatus(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
