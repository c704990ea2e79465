/*
 * Checks that the built resource table answers fixed numeric ids: one layout id inflates to a root
 * carrying the expected view id, and one string id reads the expected text. It uses the plain
 * platform Application so the app's own start-up does not run.
 */
package com.tencent.wagameglobal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The linked resources answer the first commit's numeric ids. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ResourcePipelineTest {
    @Test
    public void inflatesLayoutByFirstCommitId() {
        Context context = RuntimeEnvironment.getApplication();
        View root = LayoutInflater.from(context).inflate(0x7F0C002E, new FrameLayout(context), false);
        assertNotNull(root.findViewById(0x7F090406));
        assertEquals(0x7F090406, root.getId());
        assertEquals("Loading timed out, please try again", context.getString(0x7F120256));
    }
}
