/*
 * Robolectric tests for the debugger activity, which is opened by capturing the intent that
 * DebuggerActivity.start fires from a host activity. With test mode off, the activity finishes and
 * shows a toast. With test mode on, one test walks the fragment screens: home, session logs,
 * mediation list, placement list and a rewarded preview whose load records stages. It then exports
 * a session log and checks the content URI handed to the chooser. tearDown turns test mode off so
 * later tests do not inherit it.
 */
package com.qq.e.tan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.qq.e.tan.debugger.DebuggerActivity;
import com.qq.e.tan.debugpanel.DebuggerHomeFragment;
import com.qq.e.tan.debugpanel.MediationListFragment;
import com.qq.e.tan.debugpanel.PlacementListFragment;
import com.qq.e.tan.debugpanel.SessionLogFragment;
import com.qq.e.tan.managers.TANAdSdk;
import com.qq.e.tan.preview.RewardedPreviewFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The debugger: refused outside test mode, then home, session logs, mediation list, placement list
 * and a preview that loads through mediation.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TanDebuggerTest {

    @After
    public void tearDown() {
        TANAdSdk.setTestMode(false);
    }

    /**
     * Runs queued main-thread work and pending fragment transactions before looking up the
     * container's fragment, so the screen a click switched to is current.
     */
    private static Fragment current(Activity activity) {
        ShadowLooper.idleMainLooper();
        activity.getFragmentManager().executePendingTransactions();
        return activity.getFragmentManager().findFragmentById(DebuggerActivity.CONTAINER_ID);
    }

    /**
     * Builds the debugger from the intent start actually fired, so the activity sees exactly the
     * extras start put in.
     */
    private static DebuggerActivity open() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        DebuggerActivity.start(host);
        Intent intent = shadowOf(host).getNextStartedActivity();
        ActivityController<DebuggerActivity> controller = Robolectric.buildActivity(DebuggerActivity.class, intent).setup();
        return controller.get();
    }

    @Test
    public void refusedUnlessTestMode() throws Exception {
        TanTestSupport.init();
        TANAdSdk.setTestMode(false);
        DebuggerActivity activity = open();
        // With test mode off, the activity finishes during setup and shows the disabled toast.
        assertTrue(activity.isFinishing());
        assertEquals(activity.getString(R.string.debugger_disabled_toast), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void screensShowThePanelData() throws Exception {
        TanTestSupport.start();
        TANAdSdk.setTestMode(true);
        DebuggerActivity activity = open();

        Fragment home = current(activity);
        assertTrue(home instanceof DebuggerHomeFragment);
        // Waits until the network status rows are filled; the test expects 11 of them.
        TanTestSupport.await(() -> ((android.view.ViewGroup) activity.findViewById(R.id.adn_status_container)).getChildCount() == 11);
        String status = ((TextView) activity.findViewById(R.id.sdk_status)).getText().toString();
        assertTrue(status, status.contains("Initialized") && status.contains("Region: SG") && status.contains(TanTestSupport.APP_ID));
        assertTrue(((TextView) activity.findViewById(R.id.privacy_status)).getText().toString().contains("UserConsent"));

        activity.findViewById(R.id.btn_session_logs).performClick();
        assertTrue(current(activity) instanceof SessionLogFragment);
        assertNotNull(((TextView) activity.findViewById(R.id.log_summary)).getText());
        // Returns to home so the next button is in the layout again.
        activity.getFragmentManager().popBackStackImmediate();

        activity.findViewById(R.id.btn_mediation_list).performClick();
        assertTrue(current(activity) instanceof MediationListFragment);
        ListView mediations = activity.findViewById(R.id.mediation_recycler_view);
        shadowOf(mediations).populateItems();
        // populateItems lays out the ListView rows so clicks reach them. At least 7 mediation
        // configs are expected, with tan_rewarded first.
        assertTrue(mediations.getAdapter().getCount() >= 7);
        assertEquals("tan_rewarded", ((com.qq.e.tan.mediation2.MediationConfig) mediations.getAdapter().getItem(0)).mediationId);
        // Clicking the first mediation opens its placement list.
        shadowOf(mediations).performItemClick(0);

        Fragment placements = current(activity);
        assertTrue(placements instanceof PlacementListFragment);
        assertEquals("tan_rewarded", ((TextView) activity.findViewById(R.id.placement_mediation_id)).getText().toString());
        ListView rows = activity.findViewById(R.id.placement_recycler_view);
        shadowOf(rows).populateItems();
        // the waterfall header, then the two AdMob rows
        assertEquals(3, rows.getAdapter().getCount());
        // Item 1 is the first placement row after the header, and clicking it opens a rewarded
        // preview for that placement.
        shadowOf(rows).performItemClick(1);

        Fragment preview = current(activity);
        assertTrue(preview instanceof RewardedPreviewFragment);
        assertEquals("ca-app-pub-test/rewarded-high", ((TextView) activity.findViewById(R.id.placementId)).getText().toString());
        activity.findViewById(R.id.load_ad).performClick();
        ListView stages = activity.findViewById(R.id.lv_stages);
        // The stage list grows as loading proceeds: entry 0 must be the loading stage and entry 1
        // the loaded stage.
        TanTestSupport.await(() -> ((RewardedPreviewFragment) preview).stageAdapter.getCount() >= 2);
        assertEquals(activity.getString(R.string.stage_loading),
                ((RewardedPreviewFragment) preview).stageAdapter.entries.get(0).stageName);
        assertEquals(activity.getString(R.string.stage_ad_loaded),
                ((RewardedPreviewFragment) preview).stageAdapter.entries.get(1).stageName);
        assertNotNull(stages.getAdapter());

        // the preview's test-mode load was logged: export it and open it through the FileProvider
        activity.getFragmentManager().popBackStackImmediate(null, android.app.FragmentManager.POP_BACK_STACK_INCLUSIVE);
        activity.findViewById(R.id.btn_session_logs).performClick();
        SessionLogFragment logs = (SessionLogFragment) current(activity);
        ListView sessions = activity.findViewById(R.id.session_list);
        shadowOf(sessions).populateItems();
        assertTrue(sessions.getAdapter().getCount() >= 1);
        shadowOf(sessions).performItemClick(0);
        // Export asks for confirmation in a dialog. Its positive button starts a chooser whose
        // wrapped view intent carries a content URI under the package's tan.fileprovider
        // authority.
        activity.findViewById(R.id.btn_export_file).performClick();
        android.app.AlertDialog dialog = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("content", view.getData().getScheme());
        assertEquals(activity.getPackageName() + ".tan.fileprovider", view.getData().getAuthority());
        // The text built for the selected session is expected to include the privacy settings
        // section.
        assertTrue(SessionLogFragment.buildLogText(logs.selectedSession).contains("PRIVACY_SETTINGS"));
    }
}
