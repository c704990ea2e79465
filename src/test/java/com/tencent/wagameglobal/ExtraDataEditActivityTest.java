/*
 * Drives the extra-data editor screen under Robolectric. The test first empties the stored map,
 * yet the screen still opens with four rows, so those rows do not come from a previous save. It
 * then adds a blank row and expects save to be refused with a toast while the screen stays open.
 * Next it deletes the first row, fills in the added row and saves again. Finally it reads the map
 * back through SpUtil to check what was removed, what was added and what was kept.
 */
package com.tencent.wagameglobal;

import org.junit.BeforeClass;
import stubs.server.Backends;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.wagameglobal.shared.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ExtraDataEditActivityTest {

    /** The app's hosts point at the stand-in server before the Application starts. */
    @BeforeClass
    public static void standInServer() {
        Backends.install();
    }

    @Test
    public void editsAddsDeletesAndSavesTheExtraData() throws Exception {
        // Starting from an empty stored map means no earlier test's save can change the row count
        // checked below.
        SpUtil.INSTANCE.setExtraData(RuntimeEnvironment.getApplication(), Map.of());
        ExtraDataEditActivity activity = Robolectric.buildActivity(ExtraDataEditActivity.class).setup().get();
        RecyclerView rows = activity.findViewById(R.id.rvExtraParams);
        assertEquals(4, rows.getAdapter().getItemCount());

        // a new row with no key is refused
        activity.onClickAddParam(rows);
        // Idling the main looper lets the RecyclerView lay out the new row before save reads the
        // rows.
        ShadowLooper.idleMainLooper();
        activity.onClickSave(rows);
        assertEquals("参数名不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // Deleting position 0 is what removes host_scene from the saved map. Four rows plus the
        // added one sit at positions 0 to 4, so after this delete the added row is at position 3.
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btnDeleteParam).performClick();
        ShadowLooper.idleMainLooper();
        RecyclerView.ViewHolder added = rows.findViewHolderForAdapterPosition(3);
        ((EditText) added.itemView.findViewById(R.id.etParamKey)).setText("level");
        ((EditText) added.itemView.findViewById(R.id.etParamValue)).setText("7");
        // This save succeeds because the blank key is now filled, so the screen finishes.
        activity.onClickSave(rows);

        Map<String, String> saved = SpUtil.INSTANCE.getExtraData(activity);
        assertFalse(saved.containsKey("host_scene"));
        assertEquals("7", saved.get("level"));
        // test2 was neither deleted nor edited, so its value survives the save unchanged.
        assertEquals("s:taylorTest", saved.get("test2"));
        assertTrue(activity.isFinishing());
    }
}
