/*
 * Inflates each generated view binding of the shared module through one themed inflater and checks
 * that each yields a root. A binding's inflate looks up every view it names, so a missing id or a
 * wrong view type fails during inflate rather than at the assert. Wrapping the context in the
 * app's NormalTheme lets theme attributes used in the layouts resolve.
 */
package com.tencent.wagameglobal;

import org.junit.BeforeClass;
import stubs.server.Backends;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;

import androidx.viewbinding.ViewBinding;

import com.tencent.wagameglobal.shared.databinding.ActivityAdminBinding;
import com.tencent.wagameglobal.shared.databinding.ActivityAdnLoadBinding;
import com.tencent.wagameglobal.shared.databinding.ActivityDemoBinding;
import com.tencent.wagameglobal.shared.databinding.ActivityExtraDataEditBinding;
import com.tencent.wagameglobal.shared.databinding.ActivityGameBinding;
import com.tencent.wagameglobal.shared.databinding.ActivityGlobalLanguageBinding;
import com.tencent.wagameglobal.shared.databinding.ActivityLoginBinding;
import com.tencent.wagameglobal.shared.databinding.ActivityOfflineTestBinding;
import com.tencent.wagameglobal.shared.databinding.ActivityOverlayBinding;
import com.tencent.wagameglobal.shared.databinding.ItemExtraParamBinding;
import com.tencent.wagameglobal.shared.databinding.ItemGameBinding;
import com.tencent.wagameglobal.shared.databinding.ItemSpinnerTextBinding;
import com.tencent.wagameglobal.shared.databinding.MinigameCustomTopbarBinding;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertNotNull;

/** Each binding of shared/databinding binds its layout: every view it names is there, of its type. */
@RunWith(RobolectricTestRunner.class)
public class ViewBindingLayoutsTest {

    /** The app's hosts point at the stand-in server before the Application starts. */
    @BeforeClass
    public static void standInServer() {
        Backends.install();
    }

    @Test
    public void everyBindingBindsItsLayout() {
        // The Application context alone carries no activity theme, so without the wrapper, layouts
        // that reference theme attributes could fail to inflate.
        LayoutInflater inflater = LayoutInflater.from(
                new ContextThemeWrapper(RuntimeEnvironment.getApplication(), com.tencent.wagameglobal.app.R.style.NormalTheme));
        // Only the bindings listed here are covered, so a new binding class must be added to this
        // array to be checked.
        ViewBinding[] bindings = {
                ActivityAdminBinding.inflate(inflater), ActivityAdnLoadBinding.inflate(inflater),
                ActivityDemoBinding.inflate(inflater), ActivityExtraDataEditBinding.inflate(inflater),
                ActivityGameBinding.inflate(inflater), ActivityGlobalLanguageBinding.inflate(inflater),
                ActivityLoginBinding.inflate(inflater), ActivityOfflineTestBinding.inflate(inflater),
                ActivityOverlayBinding.inflate(inflater), ItemExtraParamBinding.inflate(inflater),
                ItemGameBinding.inflate(inflater), ItemSpinnerTextBinding.inflate(inflater),
                MinigameCustomTopbarBinding.inflate(inflater),
        };
        for (ViewBinding binding : bindings) {
            // Reaching this loop already means every inflate succeeded; the root check also fails
            // on any binding that returns no root.
            assertNotNull(binding.getRoot());
        }
    }
}
