/*
 * Runs the game list page end to end, starting it the way a user does. An Admin screen is built
 * with an auth code and a role, its game list entry is clicked, and the intent it fires builds
 * GameListActivity. Each test first picks GameListBackend's answer (the data file, the empty file,
 * or a failing server), then polls with await until the asynchronously loaded list or error view
 * reaches the expected state. The preload test calls PreloadScheduler directly and watches
 * PreloadPrefs' last-done timestamp to tell whether a run happened.
 */
package com.tencent.wagameglobal;

import static com.tencent.wagameglobal.ScreensTestSupport.await;
import static com.tencent.wagameglobal.ScreensTestSupport.nextStarted;
import static com.tencent.wagameglobal.ScreensTestSupport.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.ConcatAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.luggage.wxaapi.internal.WxaApiImpl;
import com.tencent.luggage.wxaapi.internal.WxaGamePageActivity;
import com.tencent.wagameglobal.extendGameList.GameListActivity;
import com.tencent.wagameglobal.extendGameList.R;
import com.tencent.wagameglobal.extendGameList.data.model.GameItem;
import com.tencent.wagameglobal.extendGameList.data.model.PreloadConf;
import com.tencent.wagameglobal.extendGameList.data.preload.PreloadScheduler;
import com.tencent.wagameglobal.extendGameList.data.preload.PreloadPrefs;
import com.tencent.wagameglobal.extendGameList.ui.adapter.GameListAdapter;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;

import stubs.server.Backends;
import stubs.server.GameListBackend;

/**
 * The game list page opened from Admin: banners, recent games, the first page of games, the next
 * page on scrolling, a tap launching the game in the runtime stand-in; the empty and the failed answer.
 */
@RunWith(RobolectricTestRunner.class)
public class GameListActivityTest {
    /** The Admin screen that opened the page (it keeps the page's auth-code callback). */
    private AdminActivity admin;

    @BeforeClass
    public static void backends() {
        Backends.install();
    }

    /**
     * Reset before every test, because the empty and failing tests change GameListBackend's static
     * settings and later tests would otherwise inherit them.
     */
    @Before
    public void answerFromTheDataFile() {
        GameListBackend.useData(GameListBackend.DATA_FILE);
        GameListBackend.setFailing(false);
    }

    /** Admin's game list entry, through the bridge the Application registers. */
    private GameListActivity open() {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), AdminActivity.class)
                .putExtra("auth_code", "code-gamelist").putExtra("role", 2);
        admin = Robolectric.buildActivity(AdminActivity.class, start).setup().get();
        admin.findViewById(com.tencent.wagameglobal.shared.R.id.gameListTestEntryLayout).performClick();
        // nextStarted pulls the intent Admin fired; the page is built from that intent so it
        // receives whatever extras Admin attached.
        Intent intent = nextStarted(admin, GameListActivity.class.getName());
        assertNotNull(intent);
        return Robolectric.buildActivity(GameListActivity.class, intent).setup().get();
    }

    private static RecyclerView list(Activity activity) {
        return activity.findViewById(R.id.minigame_recycler_view);
    }

    private static GameListAdapter games(Activity activity) {
        // The list's adapter is a ConcatAdapter of several sections. The game adapter is found by
        // type, so the lookup does not depend on section order, and a missing adapter fails the
        // test instead of returning null.
        for (RecyclerView.Adapter<?> adapter : ((ConcatAdapter) list(activity).getAdapter()).getAdapters()) {
            if (adapter instanceof GameListAdapter) {
                return (GameListAdapter) adapter;
            }
        }
        throw new AssertionError("no game list adapter");
    }

    @Test
    public void showsSectionsPagesOnScrollAndLaunchesTappedGame() throws InterruptedException {
        Context app = RuntimeEnvironment.getApplication();
        // A last-done time of 0 makes any preload interval already elapsed, so a positive
        // timestamp below can only come from this page's preload run.
        PreloadPrefs.INSTANCE.setLastPreloadDoneTs(app, 0L);
        GameListActivity activity = open();
        // 20 is the first page's size; the scroll below expects 40, which is one more page of 20.
        await(() -> games(activity).getItemCount() == 20);

        assertTrue(shows(activity, "Puzzle Quest"));      // banner
        assertTrue(shows(activity, "Solve 500 levels"));
        assertTrue(shows(activity, "Recent"));
        assertTrue(shows(activity, "All Games"));
        // the answer's preload_conf was scheduled and all its tasks succeeded
        await(() -> PreloadPrefs.INSTANCE.getLastPreloadDoneTs(app) > 0);

        RecyclerView list = list(activity);
        // Each poll scrolls 200 px further until the next page loads and the count goes from 20 to
        // 40.
        await(() -> {
            list.scrollBy(0, 200);
            return games(activity).getItemCount() == 40;
        });

        // Game cards carry their GameItem as the view tag, so the first child tagged that way is
        // taken as a game card and its app id is read from it.
        View card = null;
        for (int i = 0; i < list.getChildCount() && card == null; i++) {
            if (list.getChildAt(i).getTag() instanceof GameItem) {
                card = list.getChildAt(i);
            }
        }
        assertNotNull(card);
        String appId = ((GameItem) card.getTag()).getAppId();
        Thread.sleep(510); // past the 500 ms launch throttle of any launch an earlier test made
        card.performClick();
        // The tap first starts LaunchLoadingActivity; building it from that intent lets the launch
        // continue to the game page awaited below.
        Robolectric.buildActivity(LaunchLoadingActivity.class,
                nextStarted(app, LaunchLoadingActivity.class.getName())).setup();
        // A one-element array lets the lambda store the intent it found, since a lambda can only
        // capture effectively final locals.
        Intent[] page = new Intent[1];
        await(() -> (page[0] = nextStarted(app, WxaGamePageActivity.class.getName())) != null);
        assertEquals(appId, page[0].getStringExtra(WxaGamePageActivity.EXTRA_APP_ID));
        // reports (logId 10224): the click on a games card, then the launch result with is_success 1
        String row = "10224," + appId + ",";
        // The click report is checked at once after the tap. The launch report and its is_success
        // flag arrive with the asynchronous launch, so they are awaited.
        assertTrue(reportWith(row, ",10110503,0,2,"));
        await(() -> reportWith(row, ",10110503,0,6,") && reportWith(row, "\"is_success\":1"));
    }

    @Test
    public void emptyAnswerShowsEmptyState() {
        // With the empty data file, the error view shows the data-load message and the list is
        // hidden.
        GameListBackend.useData(GameListBackend.EMPTY_DATA_FILE);
        GameListActivity activity = open();
        View error = activity.findViewById(R.id.minigame_view_error);
        await(() -> error.getVisibility() == View.VISIBLE);

        assertEquals(activity.getString(R.string.minigame_gl_error_data_load_failed),
                ((TextView) error.findViewById(R.id.minigame_tv_error_message)).getText().toString());
        assertEquals(View.GONE, list(activity).getVisibility());
    }

    @Test
    public void failedAnswerShowsErrorAndRetryLoads() {
        // The failing server makes the first load end with the network message. Failing is
        // switched off before retry, so the retry loads the usual 20 games and hides the error
        // view.
        GameListBackend.setFailing(true);
        GameListActivity activity = open();
        View error = activity.findViewById(R.id.minigame_view_error);
        await(() -> error.getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.minigame_gl_error_network),
                ((TextView) error.findViewById(R.id.minigame_tv_error_message)).getText().toString());

        GameListBackend.setFailing(false);
        error.findViewById(R.id.minigame_btn_retry).performClick();
        await(() -> games(activity).getItemCount() == 20);
        assertEquals(View.GONE, error.getVisibility());
    }

    @Test
    public void preloadWaitsOutTheCheckInterval() throws InterruptedException {
        Context app = RuntimeEnvironment.getApplication();
        // The test treats the last argument, 3600, as the check interval in seconds. A done time
        // 60 s ago falls inside it, and one 3601 s ago falls just outside it.
        PreloadConf conf = new PreloadConf(true, Collections.singletonList("wxgl0001"),
                Collections.singletonList("wxgl0001"), true, 3600);
        long recent = System.currentTimeMillis() - 60_000L;
        PreloadPrefs.INSTANCE.setLastPreloadDoneTs(app, recent);
        PreloadScheduler.INSTANCE.schedule(app, conf);
        // 25 rounds of 20 ms give any scheduled run about half a second. The timestamp still equal
        // to recent shows that none ran.
        for (int i = 0; i < 25; i++) { // as long as a run takes below
            idleRunningIdleHandlers();
            Thread.sleep(20);
        }
        assertEquals(recent, PreloadPrefs.INSTANCE.getLastPreloadDoneTs(app));

        long longAgo = System.currentTimeMillis() - 3_601_000L;
        PreloadPrefs.INSTANCE.setLastPreloadDoneTs(app, longAgo);
        PreloadScheduler.INSTANCE.schedule(app, conf);
        // Past the interval a run happens and stores a newer timestamp, which ends the poll.
        await(() -> {
            idleRunningIdleHandlers();
            return PreloadPrefs.INSTANCE.getLastPreloadDoneTs(app) > longAgo;
        });
    }

    /**
     * Scans every kv report held by the current WxaApiImpl for one that starts with the given
     * prefix (log id and app id) and contains the given field text.
     */
    private static boolean reportWith(String prefix, String part) {
        for (String report : WxaApiImpl.current().getKvReports()) {
            if (report.startsWith(prefix) && report.contains(part)) {
                return true;
            }
        }
        return false;
    }

    /** The paused main looper runs its idle handlers only after a message. */
    private static void idleRunningIdleHandlers() {
        // Posting an empty runnable gives the looper a message to process, so idleMainLooper then
        // also gives pending idle handlers a turn.
        new Handler(Looper.getMainLooper()).post(() -> { });
        ShadowLooper.idleMainLooper();
    }
}
