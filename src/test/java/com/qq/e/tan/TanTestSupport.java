package com.qq.e.tan;

import static org.junit.Assert.assertTrue;


import org.robolectric.RuntimeEnvironment;

import com.qq.e.tan.config.ConfigManager;
import com.qq.e.tan.config.ConstantsHolder;
import com.qq.e.tan.managers.TANAdSdk;
import com.qq.e.tan.managers.OnStartListener;
import com.qq.e.tan.util.AdError;

import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stubs.server.AdBackend;
import stubs.server.Backends;

/**
 * Shared steps of the ad SDK tests: the stand-in server, init, and a fresh start of the SDK.
 */
final class TanTestSupport {
    static final String APP_ID = "tan-test-app";

    private TanTestSupport() {
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        await(done, "");
    }

    static void await(BooleanSupplier done, Object state) throws InterruptedException {
        // the main looper's clock moves on 50 ms a round, so the SDK's own timeouts can fire
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        ShadowLooper.idleMainLooper();
        assertTrue("timed out " + state, done.getAsBoolean());
    }

    static TANAdSdk init() {
        Backends.install();
        TANAdSdk sdk = TANAdSdk.getInstance();
        sdk.init(RuntimeEnvironment.getApplication(), APP_ID);
        return sdk;
    }

    /**
     * Puts the SDK back to "not started", so the next start sends the first config request again.
     */
    static void resetStart(TANAdSdk sdk) {
        sdk.startState = 0;
        ConfigManager manager = ConstantsHolder.configManager;
        manager.configReceived.set(false);
        manager.lastRequestTime = 0;
        manager.fetching = false;
        manager.error = null;
    }

    /** Starts the SDK with the stand-in config (unless it already runs) and waits for the answer. */
    static List<String> start() throws InterruptedException {
        TANAdSdk sdk = init();
        if (sdk.startState == 2 && ConstantsHolder.configManager.configReceived.get()) {
            return Collections.emptyList();
        }
        resetStart(sdk);
        AdBackend.configFile = "tan_mediation_config.json";
        List<String> events = Collections.synchronizedList(new ArrayList<>());
        sdk.start(startListener(events), adns -> events.add("adns " + adns));
        await(() -> events.size() >= 2 || events.stream().anyMatch(e -> e.startsWith("failed")), events);
        return events;
    }

    /** A start listener that adds "start" or "failed <code>" to events. */
    static OnStartListener startListener(List<String> events) {
        return new OnStartListener() {
            @Override
            public void onStartComplete() {
                events.add("start");
            }

            @Override
            public void onStartFailed(AdError error) {
                events.add("failed " + error.errorCode);
            }
        };
    }
}
