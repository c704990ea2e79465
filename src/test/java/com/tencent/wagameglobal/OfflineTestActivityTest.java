/*
 * Drives the offline-test screen end to end under Robolectric. It opens the screen with an auth
 * code and presses the copy button that fills the game list. It then clicks a row and checks that
 * the game page receives that row's app id. Glide is torn down after each test so its registry,
 * which localIconsOnly replaces, does not carry over into the next test.
 */
package com.tencent.wagameglobal;

import org.junit.BeforeClass;
import stubs.server.Backends;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.tencent.wagameglobal.shared.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.tencent.wagameglobal.ScreensTestSupport.await;
import static com.tencent.wagameglobal.ScreensTestSupport.clearLaunchThrottle;
import static com.tencent.wagameglobal.ScreensTestSupport.localIconsOnly;
import static com.tencent.wagameglobal.ScreensTestSupport.awaitGamePage;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class OfflineTestActivityTest {

    /** The app's hosts point at the stand-in server before the Application starts. */
    @BeforeClass
    public static void standInServer() {
        Backends.install();
    }

    @After
    public void tearDown() {
        Glide.tearDown();
    }

    @Test
    public void extractsTheOfflineDataListsItsGamesAndLaunchesOne() {
        localIconsOnly(RuntimeEnvironment.getApplication());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OfflineTestActivity.class).putExtra("auth_code", "code-admin");
        OfflineTestActivity activity = Robolectric.buildActivity(OfflineTestActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.rvOfflineGameList);
        // The list starts empty; games appear only after the copy button extracts the offline
        // data.
        assertEquals(0, list.getAdapter().getItemCount());

        activity.findViewById(R.id.btnOfflineGameCopy).performClick();
        // Extraction and loading finish off the main thread, so await keeps idling the main looper
        // until the adapter holds four games.
        await(() -> list.getAdapter().getItemCount() == 4);

        // A view holder exists only once RecyclerView has laid out that row, so clicking before
        // then would dereference null.
        await(() -> list.findViewHolderForAdapterPosition(1) != null);
        // Waits past the launch throttle so that a launch made by an earlier test in this JVM does
        // not get this click refused.
        clearLaunchThrottle();
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        // awaitGamePage drives the loading page by hand and returns the game page's Intent, whose
        // appId must be row 1's unchanged.
        assertEquals("wxe069fede25472764", awaitGamePage(activity).getStringExtra("appId"));
        clearLaunchThrottle(); // for the next test's launch
    }
}
