/*
 * Drives the ad loading screen through its buttons and checks the toasts it shows. The first test
 * loads and shows a rewarded ad, dismisses the ad dialog to get the close toast, then loads a
 * banner and reads the view placed in bannerContainer. The second test sets both placement ids by
 * reflection before setup, so the loads use ids the backend answers with no fill. It then checks
 * that both show buttons refuse with their not-ready toasts.
 */
package com.tencent.wagameglobal;

import org.junit.BeforeClass;
import stubs.server.Backends;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.wagameglobal.shared.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/** The secmtp test screen over the ad stand-in: rewarded ad and banner load and show; a "nofill" placement fails. */
@RunWith(RobolectricTestRunner.class)
public class ADNLoadActivityTest {

    /** The app's hosts point at the stand-in server before the Application starts. */
    @BeforeClass
    public static void standInServer() {
        Backends.install();
    }

    /**
     * Idling after performClick lets the callbacks the click posted to the main looper run, so the
     * toast the caller asserts has already been shown.
     */
    private static void click(ADNLoadActivity activity, int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void loadsAndShowsRewardedAdAndBanner() {
        ADNLoadActivity activity = Robolectric.buildActivity(ADNLoadActivity.class).setup().get();

        click(activity, R.id.btnToponTest);
        assertTrue(ShadowToast.showedToast("激励视频广告加载成功"));
        click(activity, R.id.btnShowAd);
        assertTrue(ShadowToast.showedToast("获得奖励"));
        // The shown ad is the latest dialog; dismissing it and idling delivers the close callback
        // that produces the closed toast.
        Dialog ad = ShadowDialog.getLatestDialog();
        assertTrue(ad.isShowing());
        ad.dismiss();
        ShadowLooper.idleMainLooper();
        assertTrue(ShadowToast.showedToast("广告已关闭"));

        click(activity, R.id.btnLoadBanner);
        assertTrue(ShadowToast.showedToast("Banner广告加载成功"));
        click(activity, R.id.btnShowBanner);
        // The banner is expected as the container's first child: a ViewGroup whose first child is
        // a TextView holding "Ad", a newline and the placement id.
        ViewGroup banner = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.bannerContainer)).getChildAt(0);
        assertEquals("Ad\nYOUR_TOPON_BANNER_PLACEMENT_ID", ((TextView) banner.getChildAt(0)).getText().toString());
        assertTrue(ShadowToast.showedToast("Banner广告已展示"));
    }

    @Test
    public void noFillPlacementsShowTheirFailure() throws ReflectiveOperationException {
        // buildActivity without setup only constructs the activity, so the fields set below are
        // already in place when onCreate and the loads read them.
        ActivityController<ADNLoadActivity> controller = Robolectric.buildActivity(ADNLoadActivity.class);
        setField(controller.get(), "adPositionId", "nofill_reward");
        setField(controller.get(), "bannerAdPositionId", "nofill_banner");
        ADNLoadActivity activity = controller.setup().get();

        click(activity, R.id.btnToponTest);
        assertTrue(ShadowToast.showedToast("广告加载失败: No fill: nofill_reward"));
        click(activity, R.id.btnShowAd);
        assertTrue(ShadowToast.showedToast("广告未准备好，请先加载广告"));

        click(activity, R.id.btnLoadBanner);
        assertTrue(ShadowToast.showedToast("Banner广告加载失败: No fill: nofill_banner"));
        click(activity, R.id.btnShowBanner);
        assertTrue(ShadowToast.showedToast("Banner广告未准备好，请先加载广告"));
    }

    /**
     * getDeclaredField looks only at the activity's own class, not its superclasses, and
     * setAccessible lets a private field be written.
     */
    private static void setField(Object target, String name, Object value) throws ReflectiveOperationException {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }
}
