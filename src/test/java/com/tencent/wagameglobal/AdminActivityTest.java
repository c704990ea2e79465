/*
 * Opens the admin screen with an auth code and role 2, checks the version texts and that the test
 * entry block is visible, then clicks each entry and checks the screen it starts through
 * nextStarted. Each click is followed by its own nextStarted check before the next click. The test
 * then picks the first item in the ad platform chooser, waits for the log upload toast and logs
 * out. All steps share one activity and the shared preferences behind SpUtil.
 */
package com.tencent.wagameglobal;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.qq.e.tan.managers.TANAdSdk;
import com.tencent.wagameglobal.shared.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static com.tencent.wagameglobal.ScreensTestSupport.await;
import static com.tencent.wagameglobal.ScreensTestSupport.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdminActivityTest {

    @Test
    public void showsVersionsAndOpensEachSubScreen() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AdminActivity.class)
                .putExtra("auth_code", "code-admin").putExtra("role", 2);
        AdminActivity activity = Robolectric.buildActivity(AdminActivity.class, intent).setup().get();

        assertFalse(((TextView) activity.findViewById(R.id.tvSdkVersion)).getText().toString().isEmpty());
        assertEquals("1.0.22", ((TextView) activity.findViewById(R.id.tvAppVersion)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adminTestEntryLayout).getVisibility());

        activity.findViewById(R.id.languageTestEntryLayout).performClick();
        assertNotNull(nextStarted(activity, GlobalLanguageActivity.class.getName()));
        activity.findViewById(R.id.extraDataEditEntryLayout).performClick();
        assertNotNull(nextStarted(activity, ExtraDataEditActivity.class.getName()));
        activity.findViewById(R.id.offlineTestEntryLayout).performClick();
        Intent offline = nextStarted(activity, OfflineTestActivity.class.getName());
        // Only the offline test screen is checked for auth_code, which must carry the code the
        // admin screen itself was started with.
        assertEquals("code-admin", offline.getStringExtra("auth_code"));

        activity.findViewById(R.id.testLayout).performClick();
        assertNotNull(nextStarted(activity, ApiTestActivity.class.getName()));
        activity.findViewById(R.id.autoTestEntryLayout).performClick();
        assertNotNull(nextStarted(activity, AutoTestActivity.class.getName()));
        activity.findViewById(R.id.adnTestEntryLayout).performClick();
        assertNotNull(nextStarted(activity, "com.qq.e.tan.debugger.DebuggerActivity"));
        TANAdSdk.setTestMode(false); // the entry turned the ad SDK's test mode on for the whole JVM

        // the ad platform chooser of a "tanAd" build offers its platform and keeps the choice
        activity.findViewById(R.id.chooseAdPlatformLayout).performClick();
        // Item 0 is the first platform the chooser offers; the test expects it to be tanAd, saved
        // through SpUtil and named in tvAdPlatformShow.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("tanAd", SpUtil.INSTANCE.getSavedAdPlatformTag(activity));
        assertEquals("TAN (AdSurge)", ((TextView) activity.findViewById(R.id.tvAdPlatformShow)).getText().toString());

        activity.findViewById(R.id.uploadLogLayout).performClick();
        // The upload finishes asynchronously, so await keeps running the looper until the latest
        // toast is the success text.
        await(() -> "日志上传成功".equals(ShadowToast.getTextOfLatestToast()));

        // The code is saved first so the empty value read after logout shows it was cleared, not
        // merely never set.
        SpUtil.INSTANCE.setAuthCode(activity, "code-admin");
        // onClickLogout is called directly with the root view instead of through a view click.
        activity.onClickLogout(activity.findViewById(R.id.main));
        assertNotNull(nextStarted(activity, LoginActivity.class.getName()));
        assertEquals("", SpUtil.INSTANCE.getAuthCode(activity));
    }
}
