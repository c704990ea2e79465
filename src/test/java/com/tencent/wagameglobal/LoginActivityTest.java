/*
 * Tests the login screen as the launcher entry. setUp clears the saved auth code, checks that the
 * launcher intent resolves to LoginActivity, builds it, and waits until the checkupdate request
 * reaches StubServer and the loading spinner is hidden. The tests cover a code typed into a hidden
 * field and a sign-in that returns no code. They also reopen the app with a saved code after the
 * runtime's login was cleared, once with a failing update check and once all the way to the game
 * page.
 */
package com.tencent.wagameglobal;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.wagameglobal.shared.R;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubs.server.Backends;
import stubs.server.StubServer;

import static com.tencent.wagameglobal.ScreensTestSupport.await;
import static com.tencent.wagameglobal.ScreensTestSupport.awaitGamePage;
import static com.tencent.wagameglobal.ScreensTestSupport.awaitStarted;
import static com.tencent.wagameglobal.ScreensTestSupport.clearLaunchThrottle;
import static com.tencent.wagameglobal.ScreensTestSupport.localIconsOnly;
import static com.tencent.wagameglobal.ScreensTestSupport.nextStarted;
import static com.tencent.wagameglobal.ScreensTestSupport.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private ActivityController<LoginActivity> controller;

    /** The app's hosts point at the stand-in server before the Application starts. */
    @BeforeClass
    public static void standInServer() {
        Backends.install();
    }

    @Before
    public void setUp() {
        // With no saved code, the session check in setUp finds nothing, so each test starts on the
        // sign-in view.
        SpUtil.INSTANCE.setAuthCode(RuntimeEnvironment.getApplication(), "");
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Confirms that LoginActivity is the launcher activity, so the tests start the app the way
        // a launcher does.
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
        controller = Robolectric.buildActivity(LoginActivity.class, launch).setup();
        // the update check answers "no update", then the session check finds no saved code
        await(() -> StubServer.requests().stream().anyMatch(r -> r.path.endsWith("/checkupdate"))
                && controller.get().findViewById(R.id.loadingPb).getVisibility() != View.VISIBLE);
    }

    @After
    public void tearDown() {
        // Restores the static code WXAPIFactory hands back, since one test sets it to empty and
        // later tests would inherit that.
        WXAPIFactory.authCode = "code-wechat";
    }

    @Test
    public void typedCodeAfterTenLogoTapsLogsIn() {
        LoginActivity activity = controller.get();
        EditText field = activity.findViewById(R.id.et_authcode);
        assertEquals(View.GONE, field.getVisibility());
        // Ten logo taps reveal the code field, which the assertion above shows starts GONE.
        for (int i = 0; i < 10; i++) {
            activity.findViewById(R.id.iv_login_logo).performClick();
        }
        assertEquals(View.VISIBLE, field.getVisibility());

        // Surrounding spaces are trimmed: the home screen receives code-admin without them.
        field.setText(" code-admin ");
        activity.findViewById(R.id.btn_login_wechat).performClick();

        // With a typed code, the login button opens DemoActivity with that code as auth_code and
        // finishes the login screen.
        Intent home = nextStarted(activity, DemoActivity.class.getName());
        assertNotNull(home);
        assertEquals("code-admin", home.getStringExtra("auth_code"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void signInWithoutCodeShowsTheScreensError() {
        // With an empty code, the sign-in answer arrives as a new LoginActivity intent. It is fed
        // back through newIntent so the screen shows its failure text and stays open.
        WXAPIFactory.authCode = "";
        LoginActivity activity = controller.get();
        activity.findViewById(R.id.btn_login_wechat).performClick();

        Intent answer = nextStarted(activity, LoginActivity.class.getName());
        assertNotNull(answer);
        controller.newIntent(answer);
        await(() -> shows(activity, "登录失败，请检查后重试"));
        assertTrue(!activity.isFinishing());
    }

    /** A saved code-admin, the runtime's login cleared, and the app opened again from the launcher. */
    private static ActivityController<LoginActivity> reopenWithSavedCodeAndNoRuntimeLogin() {
        // The saved code makes the session check run on reopen, while clearAuth removes the
        // runtime's login, so that check asks for a new sign-in.
        SpUtil.INSTANCE.setAuthCode(RuntimeEnvironment.getApplication(), "code-admin");
        MiniGameApi.INSTANCE.clearAuth();
        return Robolectric.buildActivity(LoginActivity.class,
                RuntimeEnvironment.getApplication().getPackageManager()
                        .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName())).setup();
    }

    @Test
    public void failedUpdateCheckStillChecksTheSavedSession() {
        String checkUpdate = "/cgi-bin/gamewxag4univwap/checkupdate";
        // The current route is kept so that finally can restore it; otherwise other tests in the
        // class would get the failing answer.
        StubServer.Route answer = StubServer.routeAt(checkUpdate);
        // An errcode of 1 makes the update check fail; the test then shows that the saved session
        // is still checked.
        StubServer.route(checkUpdate, r -> StubServer.Response.json("{\"errcode\":1,\"errmsg\":\"busy\"}"));
        try {
            ActivityController<LoginActivity> reopened = reopenWithSavedCodeAndNoRuntimeLogin();
            // the saved code's check still runs; with no runtime login it asks the sign-in again
            assertNotNull(awaitStarted(reopened.get(), LoginActivity.class.getName()));
        } finally {
            StubServer.route(checkUpdate, answer);
        }
    }

    @Test
    public void reopenAfterTheRuntimesLoginIsGoneReachesTheGamePage() {
        ActivityController<LoginActivity> reopened = reopenWithSavedCodeAndNoRuntimeLogin();
        // the saved code's check finds no runtime login and asks the sign-in again; its answer opens the home screen
        reopened.newIntent(awaitStarted(reopened.get(), LoginActivity.class.getName()));
        localIconsOnly(RuntimeEnvironment.getApplication());
        DemoActivity home = Robolectric.buildActivity(DemoActivity.class,
                awaitStarted(reopened.get(), DemoActivity.class.getName())).setup().get();

        RecyclerView list = home.findViewById(R.id.rvGameList);
        await(() -> list.findViewHolderForAdapterPosition(0) != null);
        // The first row is tapped only after the list has bound it; the launch must open the game
        // page for wxstubgame000001.
        clearLaunchThrottle();
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals("wxstubgame000001", awaitGamePage(home).getStringExtra("appId"));
    }
}
