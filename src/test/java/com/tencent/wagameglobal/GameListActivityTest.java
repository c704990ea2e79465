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

import com.tencent.luggage.wxaapi.internal.WxaGamePageActivity;
import com.tencent.minigame.wrapper.extendcommon.GetAuthCodeCallback;
import com.tencent.wagameglobal.bridge.SdkServiceManager;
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

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import stubs.server.Backends;
import stubs.server.GameListBackend;

/**
 * The game list page opened through the bridge Admin uses: banners, recent games, the first page of games, the next
 * page on scrolling, a tap launching the game in the runtime stand-in; the empty and the failed answer.
 */
@RunWith(RobolectricTestRunner.class)
public class GameListActivityTest {
    /** Held here: the page keeps the callback only weakly. */
    private final GetAuthCodeCallback authCode = new GetAuthCodeCallback() {
        @Override
        public void execute(Function1<? super String, Unit> callback) {
            callback.invoke("code-gamelist");
        }
    };

    @BeforeClass
    public static void backends() {
        Backends.install();
    }

    @Before
    public void answerFromTheDataFile() {
        GameListBackend.useData(GameListBackend.DATA_FILE);
        GameListBackend.setFailing(false);
    }

    private GameListActivity open() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SdkServiceManager.INSTANCE.getGameListBridge().openGameList(host, authCode, null);
        Intent intent = nextStarted(host, GameListActivity.class.getName());
        assertNotNull(intent);
        return Robolectric.buildActivity(GameListActivity.class, intent).setup().get();
    }

    private static RecyclerView list(Activity activity) {
        return activity.findViewById(R.id.minigame_recycler_view);
    }

    private static GameListAdapter games(Activity activity) {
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
        PreloadPrefs.INSTANCE.setLastPreloadDoneTs(app, 0L);
        GameListActivity activity = open();
        await(() -> games(activity).getItemCount() == 20);

        assertTrue(shows(activity, "Puzzle Quest"));      // banner
        assertTrue(shows(activity, "Solve 500 levels"));
        assertTrue(shows(activity, "Recent"));
        assertTrue(shows(activity, "All Games"));
        // the answer's preload_conf was scheduled and all its tasks succeeded
        await(() -> PreloadPrefs.INSTANCE.getLastPreloadDoneTs(app) > 0);

        RecyclerView list = list(activity);
        await(() -> {
            list.scrollBy(0, 200);
            return games(activity).getItemCount() == 40;
        });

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
        Robolectric.buildActivity(LaunchLoadingActivity.class,
                nextStarted(app, LaunchLoadingActivity.class.getName())).setup();
        Intent[] page = new Intent[1];
        await(() -> (page[0] = nextStarted(app, WxaGamePageActivity.class.getName())) != null);
        assertEquals(appId, page[0].getStringExtra(WxaGamePageActivity.EXTRA_APP_ID));
    }

    @Test
    public void emptyAnswerShowsEmptyState() {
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
        PreloadConf conf = new PreloadConf(true, Collections.singletonList("wxgl0001"),
                Collections.singletonList("wxgl0001"), true, 3600);
        long recent = System.currentTimeMillis() - 60_000L;
        PreloadPrefs.INSTANCE.setLastPreloadDoneTs(app, recent);
        PreloadScheduler.INSTANCE.schedule(app, conf);
        for (int i = 0; i < 25; i++) { // as long as a run takes below
            idleRunningIdleHandlers();
            Thread.sleep(20);
        }
        assertEquals(recent, PreloadPrefs.INSTANCE.getLastPreloadDoneTs(app));

        long longAgo = System.currentTimeMillis() - 3_601_000L;
        PreloadPrefs.INSTANCE.setLastPreloadDoneTs(app, longAgo);
        PreloadScheduler.INSTANCE.schedule(app, conf);
        await(() -> {
            idleRunningIdleHandlers();
            return PreloadPrefs.INSTANCE.getLastPreloadDoneTs(app) > longAgo;
        });
    }

    /** The paused main looper runs its idle handlers only after a message. */
    private static void idleRunningIdleHandlers() {
        new Handler(Looper.getMainLooper()).post(() -> { });
        ShadowLooper.idleMainLooper();
    }
}
