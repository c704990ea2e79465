/*
 * Holds three tri-state privacy settings that start as UNSET, plus a volatile initialized flag
 * that starts false. The static syncStatus either writes a caller's choice to preferences or reads
 * the saved choice back. An UNSET argument therefore means "read" and never overwrites a saved
 * value.
 */
package com.qq.e.tan.privacy;

import com.qq.e.tan.api.TANPrivacyConfiguration;
import com.qq.e.tan.common.PreferenceUtil;

/**
 * 隐私状态的运行时缓存，各项默认为 UNSET；syncStatus 负责与持久化层同步单项状态。
 *
 */
public final class PrivacyStatus {

    public TANPrivacyConfiguration.TriStatePrivacyStatus personalAdStatus;
    public TANPrivacyConfiguration.TriStatePrivacyStatus dataSharingStatus;
    public TANPrivacyConfiguration.TriStatePrivacyStatus thirdPartyStatus;
    public volatile boolean initialized;


    public PrivacyStatus() {
        TANPrivacyConfiguration.TriStatePrivacyStatus unset =
                TANPrivacyConfiguration.TriStatePrivacyStatus.UNSET;
        this.personalAdStatus = unset;
        this.dataSharingStatus = unset;
        this.thirdPartyStatus = unset;
        this.initialized = false;
    }

    /**
     * 传入非 UNSET 状态时保存并原样返回；否则读取已保存的值，无匹配时返回 UNSET。
     */
    public static TANPrivacyConfiguration.TriStatePrivacyStatus syncStatus(
            String key, TANPrivacyConfiguration.TriStatePrivacyStatus pending) {
        int v;
        // Any value other than UNSET is saved under the key and returned as is.
        if (pending != TANPrivacyConfiguration.TriStatePrivacyStatus.UNSET) {
            v = pending.getValue();
            PreferenceUtil.saveStatus(v, key);
            return pending;
        }
        TANPrivacyConfiguration.TriStatePrivacyStatus unset =
                TANPrivacyConfiguration.TriStatePrivacyStatus.UNSET;
        int defaultVal = unset.getValue();
        android.content.SharedPreferences prefs = PreferenceUtil.getPreferences();
        // A missing key reads as UNSET's own value, so the loop below returns UNSET.
        int stored = prefs.getInt(key, defaultVal);
        // Linear search by numeric value; a stored number that matches no enum constant falls
        // through to UNSET.
        for (TANPrivacyConfiguration.TriStatePrivacyStatus s
                : TANPrivacyConfiguration.TriStatePrivacyStatus.values()) {
            if (s.getValue() == stored) {
                return s;
            }
        }
        return unset;
    }
}
