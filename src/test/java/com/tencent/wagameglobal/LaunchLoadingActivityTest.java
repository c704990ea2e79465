/*
 * Starts LaunchLoadingActivity through its companion start method with two callbacks, one counted
 * on resume and one on close, then advances the paused main looper's clock. The screen must still
 * be open at 4.9 s and finished with the timeout toast by 5.1 s. After the screen is destroyed,
 * the close callback has run exactly once.
 */
package com.tencent.wagameglobal;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import static com.tencent.wagameglobal.ScreensTestSupport.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LaunchLoadingActivityTest {

    @Test
    public void closesAfterFiveSecondsWithTheTimeoutMessage() {
        AtomicInteger resumed = new AtomicInteger();
        AtomicInteger closed = new AtomicInteger();
        LaunchLoadingActivity.Companion.start(RuntimeEnvironment.getApplication(),
                () -> { resumed.incrementAndGet(); return kotlin.Unit.INSTANCE; },
                () -> { closed.incrementAndGet(); return kotlin.Unit.INSTANCE; });
        ActivityController<LaunchLoadingActivity> controller = Robolectric.buildActivity(LaunchLoadingActivity.class,
                nextStarted(RuntimeEnvironment.getApplication(), LaunchLoadingActivity.class.getName())).setup();
        Activity activity = controller.get();
        // setup() takes the activity through resume, so the resume callback has run once by now.
        assertEquals(1, resumed.get());

        // 4900 ms and then 200 ms more bracket the five-second timeout: 4.9 s is short of it and
        // 5.1 s is past it.
        ShadowLooper.idleMainLooper(4_900, TimeUnit.MILLISECONDS);
        assertFalse(activity.isFinishing());
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertTrue(activity.isFinishing());
        assertEquals(activity.getString(R.string.launch_loading_timeout), ShadowToast.getTextOfLatestToast());

        // Although the timeout already finished the screen, the close callback counts only one run
        // after destroy.
        controller.pause().stop().destroy();
        assertEquals(1, closed.get());
    }
}
