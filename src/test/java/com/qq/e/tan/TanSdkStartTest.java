/*
 * Robolectric tests of SDK start-up. The first covers a normal start that requests the mediation
 * config and initializes the networks. The second covers a start whose config answer fails, with
 * two callers waiting on it, and a later start that succeeds. The third covers privacy flags that
 * are persisted to preferences and make the privacy check return an error. Each test first calls
 * TanTestSupport.init, and the start tests also call resetStart on the SDK instance.
 */
package com.qq.e.tan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.qq.e.tan.api.TANPrivacyConfiguration;
import com.qq.e.tan.common.PreferenceUtil;
import com.qq.e.tan.config.ConstantsHolder;
import com.qq.e.tan.managers.OnStartListener;
import com.qq.e.tan.managers.TANAdSdk;
import com.qq.e.tan.mediation.ConfigManager;
import com.qq.e.tan.mediation2.MediationConfig;
import com.qq.e.tan.privacy.PrivacyCheckerHolder;
import com.qq.e.tan.privacy.PrivacyStatusHolder;
import com.qq.e.tan.util.AdError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stubs.server.AdBackend;
import stubs.server.StubServer;

/**
 * SDK life cycle: the config request to the stand-in, ADN init, a failing config answer, and the
 * privacy rules the start checks.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TanSdkStartTest {

    @Test
    public void startFetchesConfigAndInitsAdns() throws Exception {
        TanTestSupport.init();
        TanTestSupport.resetStart(TANAdSdk.getInstance());
        // The events arrive in order: "start" first, then the list of initialized networks.
        List<String> events = TanTestSupport.start();
        assertEquals("start", events.get(0));
        assertTrue(events.toString(), events.get(1).startsWith("adns [") && events.get(1).contains("Admob"));
        assertTrue(StubServer.requests().stream().anyMatch(r -> r.path.equals(AdBackend.CONFIG_PATH)));
        MediationConfig rewarded = ConfigManager.getInstance(RuntimeEnvironment.getApplication()).getMediationConfig("tan_rewarded");
        // tan_rewarded is expected with two waterfall entries in the served config.
        assertEquals(2, rewarded.waterfallCount);
        assertEquals("1.7.0", TANAdSdk.getSdkVersion());
        assertEquals(TanTestSupport.APP_ID, TANAdSdk.getInstance().getAppId());
    }

    @Test
    public void failingConfigAnswerFailsStartAndALaterStartAsksAgain() throws Exception {
        TANAdSdk sdk = TanTestSupport.init();
        TanTestSupport.resetStart(sdk);
        List<String> events = Collections.synchronizedList(new ArrayList<>());
        OnStartListener listener = TanTestSupport.startListener(events);
        // Switches the stub's config answer to an error file. The finally block restores the
        // normal file so later starts and tests get a working answer.
        AdBackend.configFile = "tan_config_error.json";
        try {
            // the second caller waits for the first one's start
            sdk.start(listener);
            sdk.start(listener);
            TanTestSupport.await(() -> events.size() == 2, events);
        } finally {
            AdBackend.configFile = "tan_mediation_config.json";
        }
        // server code 2001 is the SDK's 4006
        assertEquals(List.of("failed 4006", "failed 4006"), events);
        // A failed start leaves startState at 0, and the config manager keeps the mapped error.
        assertEquals(0, sdk.startState);
        assertEquals(4006, ConstantsHolder.configManager.error.errorCode);

        // the server answers again: the next start sends a new config request and completes
        sdk.start(listener);
        TanTestSupport.await(() -> events.size() == 3, events);
        assertEquals("start", events.get(2));
        assertEquals(2, sdk.startState);
    }

    @Test
    public void privacyFlagsPersistAndGateTheStart() throws Exception {
        TanTestSupport.init();
        TANPrivacyConfiguration.setAgeRestrictedUser(true);
        try {
            // The flag is written to preferences as 1 as soon as it is set.
            assertEquals(1, PreferenceUtil.getPreferences().getInt("privacy_age_restricted_user", 0));
            AdError error = PrivacyCheckerHolder.checker.checkPrivacy();
            assertNotNull(error);
            assertEquals(3000, error.errorCode);
        } finally {
            // Reset in finally so a failing assertion cannot leave the age flag set for the checks
            // below.
            TANPrivacyConfiguration.setAgeRestrictedUser(false);
        }
        assertNull(PrivacyCheckerHolder.checker.checkPrivacy());
        // consent needs IAB purpose 1 once GDPR applies
        PrivacyCheckerHolder.checker.store.gdprApplies = 1;
        PrivacyCheckerHolder.checker.store.purposeConsent = false;
        assertEquals("User Not Consent Device Info.", PrivacyCheckerHolder.checker.checkPrivacy().errorMsg);
        // Resets the GDPR flag that the test set above.
        PrivacyCheckerHolder.checker.store.gdprApplies = -1;
        assertEquals(TANPrivacyConfiguration.TriStatePrivacyStatus.FALSE, PrivacyStatusHolder.status.personalAdStatus);
    }
}
