/*
 * Decides whether ads may use device data. It checks the age restriction first, then the TCF
 * values cached in PrivacyStore. checkSdkStatus does this check only after the config manager has
 * received its config. scheduleRecheck starts a chain that reloads the store every 30 minutes, and
 * reportResult sends a compliance event.
 */
package com.qq.e.tan.privacy;

import com.qq.e.tan.api.TANPrivacyConfiguration;
import com.qq.e.tan.common.AdErrors;
import com.qq.e.tan.common.ThreadPools;
import com.qq.e.tan.config.ConstantsHolder;
import com.qq.e.tan.report.ReportParams;
import com.qq.e.tan.report.ReportSender;
import com.qq.e.tan.util.AdError;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 隐私检测器，根据年龄限制配置与 IAB TCF 同意状态评估合规性，
 * 并将检查结果通过统一上报通道记录。
 */
public final class PrivacyChecker {

    public final PrivacyStore store;

    public PrivacyChecker() {
        this.store = PrivacyStoreHolder.store;
    }

    /**
     * Returns null when compliant. Example: gdprApplies 1, purpose consent true and vendor consent
     * false gives "User Rejected TANSDK."; a gdprApplies of -1 (not stored) gives null whatever
     * the consents are.
     */
    public AdError checkPrivacy() {
        if (TANPrivacyConfiguration.isAgeRestrictedUser()) {
            return AdErrors.create(3000, "Age Restricted.");
        }
        PrivacyStore s = store;
        // Consent flags are only enforced when gdprApplies is exactly 1.
        if (s.gdprApplies != 1) {
            return null;
        }
        if (!s.purposeConsent) {
            return AdErrors.create(3000, "User Not Consent Device Info.");
        }
        if (!s.vendorOneConsent) {
            return AdErrors.create(3000, "User Rejected TANSDK.");
        }
        return null;
    }

    public AdError checkSdkStatus() {
        AtomicBoolean configReceived = ConstantsHolder.configManager.configReceived;
        if (configReceived.get()) {
            return checkPrivacy();
        }
        // Until the config arrives, the result is error 4002 with no message and privacy is not
        // checked.
        return AdErrors.create(4002, null);
    }

    /**
     * Each call starts its own chain, because each task run schedules the next one; calling this
     * twice gives two chains.
     */
    public void scheduleRecheck() {
        ThreadPools.scheduler.schedule(new PrivacyRecheckTask(this), 30L, TimeUnit.MINUTES);
    }

    public static void reportResult(int event, AdError error, String tcString) {
        ReportParams params = new ReportParams();
        // is_compliant is true exactly when no error is passed; msg is added only with an error.
        params.put("is_compliant", error == null);
        if (error != null) {
            params.put("msg", error.errorMsg);
        }
        // trace_id is added only for a non-empty string.
        if (tcString != null && !tcString.isEmpty()) {
            params.put("trace_id", tcString);
        }
        ReportSender.send(1180800, event, null, params);
    }
}
