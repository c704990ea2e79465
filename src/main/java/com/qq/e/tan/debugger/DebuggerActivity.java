/*
 * Hosts the debugging screens as fragments in one full-screen container built in code. It opens
 * only while test mode is on, and it stops the shake detector while open. On destroy it clears the
 * manager's network and mediation config and resumes the detector. navigateToAdPreview swaps in a
 * preview for one ad type. Back navigation pops those previews before closing, through an
 * OnBackInvokedCallback from API 33 and through onBackPressed below it.
 */
package com.qq.e.tan.debugger;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

import com.qq.e.tan.R;
import com.qq.e.tan.common.Logger2;
import com.qq.e.tan.config.MediationManager;
import com.qq.e.tan.debugpanel.DebuggerHomeFragment;
import com.qq.e.tan.preview.BannerPreviewFragment;
import com.qq.e.tan.preview.InterstitialPreviewFragment;
import com.qq.e.tan.preview.RewardedPreviewFragment;
import com.qq.e.tan.shake.ShakeDetector;

public class DebuggerActivity extends Activity {

    /**
     * A framework id given to the container built in onCreate. Fragment transactions here target
     * it, so navigateToAdPreview only works in an activity that has a view with this id.
     */
    public static final int CONTAINER_ID = android.R.id.tabcontent;
    
    public OnBackInvokedCallback backCallback;

    /**
     * The intent carries no extras, and onCreate closes the activity at once if test mode is off.
     */
    public static void start(Activity baseActivity) {
        Intent intent = new Intent(baseActivity, DebuggerActivity.class);
        baseActivity.startActivity(intent);
    }

    /**
     * All three known adType values pass the same arguments: placementId under "mediationId",
     * biddingType, and networkFilter under "position". A null or unknown adType commits nothing.
     * Adding to the back stack lets back return to the previous screen.
     */
    public static void navigateToAdPreview(Activity activity, String placementId, String adType, String biddingType, int networkFilter) {
        Fragment fragment = null;
        if (adType != null) {
            switch (adType) {
                case "REWARD_VIDEO": {
                    Bundle bundle = new Bundle();
                    bundle.putString("mediationId", placementId);
                    bundle.putString("biddingType", biddingType);
                    bundle.putInt("position", networkFilter);
                    fragment = new RewardedPreviewFragment();
                    fragment.setArguments(bundle);
                    break;
                }
                case "INSERTION": {
                    Bundle bundle = new Bundle();
                    bundle.putString("mediationId", placementId);
                    bundle.putString("biddingType", biddingType);
                    bundle.putInt("position", networkFilter);
                    fragment = new InterstitialPreviewFragment();
                    fragment.setArguments(bundle);
                    break;
                }
                case "BANNER": {
                    Bundle bundle = new Bundle();
                    bundle.putString("mediationId", placementId);
                    bundle.putString("biddingType", biddingType);
                    bundle.putInt("position", networkFilter);
                    fragment = new BannerPreviewFragment();
                    fragment.setArguments(bundle);
                    break;
                }
            }
        }

        if (fragment != null) {
            activity.getFragmentManager()
                    .beginTransaction()
                    .replace(CONTAINER_ID, fragment)
                    .addToBackStack(null)
                    .commit();
        }
    }

    public final void registerBackCallback() {
        // Only from API 33. A registration failure is logged, not thrown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            backCallback = this::handleBackPress;
            try {
                getOnBackInvokedDispatcher().registerOnBackInvokedCallback(
                        OnBackInvokedDispatcher.PRIORITY_DEFAULT,
                        backCallback
                );
                Logger2.log(1, "DebuggerActivity", "OnBackInvokedCallback registered");
            } catch (Throwable e) {
                Logger2.logError("DebuggerActivity", "Failed to register OnBackInvokedCallback", e, 1);
            }
        }
    }

    public final void handleBackPress() {
        int backStackCount = getFragmentManager().getBackStackEntryCount();
        Logger2.log(1, "DebuggerActivity", "handleBackPressed, backStackCount=" + backStackCount);
        // Pops one preview at a time. The home fragment is added without a back-stack entry, so an
        // empty stack finishes the activity.
        if (backStackCount > 0) {
            getFragmentManager().popBackStack();
        } else {
            finish();
        }
    }

    /**
     * Below API 33 this applies the back-stack logic itself. From API 33 the callback registered
     * in onCreate covers it, and this defers to the default.
     */
    @Override
    public void onBackPressed() {
        // Compatible with lower versions
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            Logger2.log(1, "DebuggerActivity", "onBackPressed (API < 33)");
            handleBackPress();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Any orientation other than landscape, including undefined, is logged as portrait.
        String orientation = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ? "landscape" : "portrait";
        Logger2.log(1, "DebuggerActivity", "Configuration changed: orientation=" + orientation);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Closing early still leads to onDestroy. There backCallback is null and the detector
        // isn't resumed, but the manager's config is still cleared.
        if (!MediationManager.testModeEnabled) {
            Toast.makeText(this, R.string.debugger_disabled_toast, Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        // Stopped here and resumed in onDestroy, so it stays off for as long as the debugger is
        // open.
        ShakeDetector.getInstance().stop();
        Logger2.log(1, "DebuggerActivity", "Entered Debugger, shake detector stopped");

        FrameLayout container = new FrameLayout(this);
        // Set before any fragment is added, since transactions find their container by this id.
        container.setId(CONTAINER_ID);
        container.setLayoutParams(
                new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        container.setFitsSystemWindows(true);
        setContentView(container);

        // After recreation the fragment manager restores the fragments itself, so the home
        // fragment is added only on a fresh start. Without this check a second copy would be
        // stacked.
        if (savedInstanceState == null) {
            Fragment homeFragment = new DebuggerHomeFragment();
            getFragmentManager().beginTransaction().add(CONTAINER_ID, homeFragment).commit();
        }

        registerBackCallback();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        
        // 1. 先注销 OnBackInvokedCallback
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && backCallback != null) {
            // backCallback stays null below API 33, or when onCreate returned early, so there is
            // nothing to unregister.
            try {
                getOnBackInvokedDispatcher().unregisterOnBackInvokedCallback(backCallback);
                Logger2.log(1, "DebuggerActivity", "OnBackInvokedCallback unregistered");
            } catch (Throwable e) {
                Logger2.logError("DebuggerActivity", "Failed to unregister OnBackInvokedCallback", e, 1);
            }
        }

        // 2. 清除临时配置
        MediationManager manager = MediationManager.getInstance();
        manager.networkConfig = null;
        manager.mediationConfig = null;
        Logger2.log(1, "DebuggerActivity", "Exited Debugger, temp config cleared");

        // 3. 恢复摇一摇检测器
        if (MediationManager.testModeEnabled) {
            // Rechecked on exit, so the detector resumes only if test mode is still on.
            ShakeDetector.getInstance().resume();
            Logger2.log(1, "DebuggerActivity", "Exited Debugger, shake detector resumed");
        }
    }
}
