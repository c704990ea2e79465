/*
 * Logs, in one framed block, how each TAN privacy state was translated for an ad network. Callers
 * fill a ComplianceSettings with the network-side text for age restriction, user consent and
 * do-not-sell plus any extra lines, then pass it to printComplianceSettings. That method asks the
 * settings for combined lines that pair the TAN state read at print time with the stored text.
 */
package com.qq.e.tan.adapter.util;

import android.util.Log;

import com.qq.e.tan.api.TANPrivacyConfiguration;
import com.qq.e.tan.api.TANPrivacyConfiguration.TriStatePrivacyStatus;

import java.util.ArrayList;
import java.util.List;

/**
 * Utility for printing ADN-specific compliance configuration settings to help developers
 * configure privacy settings correctly and quickly.
 */
public class CompliancePrinter {

    private static final String TAG = "TAN_Compliance";
    private static final String SEPARATOR = "========================================";

    /**
     * Print compliance settings for an ADN.
     *
     * @param adnName The name of the ADN (e.g., "Applovin", "Meta", "Vungle")
     * @param settings The compliance settings to print
     */
    public static void printComplianceSettings(String adnName, ComplianceSettings settings) {
        // Start with separator
        Log.i(TAG, SEPARATOR);

        // Header
        Log.i(TAG, String.format("ADN: %s - Compliance Settings", adnName));

        // Core compliance settings
        Log.i(TAG, SEPARATOR);
        // The three getters always build a non-null string, so these lines always print, in the
        // order age, consent, do-not-sell, regardless of which setters were called; a missing
        // network value shows as "No ADN setting".
        if (settings.getAgeRestrictionSetting() != null) {
            Log.i(TAG, String.format("  Age Restriction: %s", settings.getAgeRestrictionSetting()));
        }
        if (settings.getUserConsentSetting() != null) {
            Log.i(TAG, String.format("  User Consent: %s", settings.getUserConsentSetting()));
        }
        if (settings.getDoNotSellSetting() != null) {
            Log.i(TAG, String.format("  Do Not Sell: %s", settings.getDoNotSellSetting()));
        }

        // Additional settings
        if (settings.getAdditionalSettings() != null && !settings.getAdditionalSettings().isEmpty()) {
            // Printed only when at least one extra line was added, each indented one level deeper
            // than the heading.
            Log.i(TAG, "  Additional Settings:");
            for (String setting : settings.getAdditionalSettings()) {
                Log.i(TAG, String.format("    %s", setting));
            }
        }

        // Footer
        Log.i(TAG, SEPARATOR);
    }

    /**
     * Compliance settings data class.
     */
    public static class ComplianceSettings {
        /**
         * Network-side descriptions; null until set, which the getters replace with a placeholder.
         */
        private String mAdnAgeRestrictionSetting;
        private String mAdnUserConsentSetting;
        private String mAdnDoNotSellSetting;
        /**
         * Final and created here, so never null; getAdditionalSettings returns this same list
         * rather than a copy.
         */
        private final List<String> mAdditionalSettings = new ArrayList<>();

        public void setAdnAgeRestrictionSetting(String setting) {
            mAdnAgeRestrictionSetting = setting;
        }

        public void setAdnUserConsentSetting(String setting) {
            mAdnUserConsentSetting = setting;
        }

        public void setAdnDoNotSellSetting(String setting) {
            mAdnDoNotSellSetting = setting;
        }

        /**
         * Add an additional setting (formatted string as-is).
         * Useful for ADN-specific settings.
         *
         * @param setting The setting string to display
         */
        public void addAdditionalSetting(String setting) {
            mAdditionalSettings.add(setting);
        }

        String getAgeRestrictionSetting() {
            // Reads the TAN state now, not when the setter ran, so a state changed in between
            // shows the new value beside the older network text. Example: a TradPlus caller that
            // set age restriction to true yields "TAN: isAgeRestrictedUser=" plus the status, then
            // " | TradPlus: TradPlusSdk.setCOPPAIsAgeRestrictedUser(true)".
            TriStatePrivacyStatus tanSetting = TANPrivacyConfiguration.getAgeRestrictedUserState();
            String adnSetting = mAdnAgeRestrictionSetting != null ? mAdnAgeRestrictionSetting : "No ADN setting";
            return "TAN: isAgeRestrictedUser=" + tanSetting + " | " + adnSetting;
        }

        String getUserConsentSetting() {
            TriStatePrivacyStatus tanSetting = TANPrivacyConfiguration.getUserConsentState();
            String adnSetting = mAdnUserConsentSetting != null ? mAdnUserConsentSetting : "No ADN setting";
            return "TAN: hasUserConsent=" + tanSetting + " | " + adnSetting;
        }

        String getDoNotSellSetting() {
            TriStatePrivacyStatus tanSetting = TANPrivacyConfiguration.getDoNotSellState();
            String adnSetting = mAdnDoNotSellSetting != null ? mAdnDoNotSellSetting : "No ADN setting";
            return "TAN: isDoNotSell=" + tanSetting + " | " + adnSetting;
        }

        List<String> getAdditionalSettings() {
            return mAdditionalSettings;
        }
    }

}
