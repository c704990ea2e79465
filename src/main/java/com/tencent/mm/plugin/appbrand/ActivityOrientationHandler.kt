/*
 * Switches the window to a soft landscape or portrait orientation while a page is fullscreen, and
 * pushes the host Activity into sensor landscape if it was not already requesting a landscape
 * orientation. enterFullscreen runs the base handler first, then applyOrientation, then dispatches
 * the enter event and marks the orientation as applied. exitFullscreen restores the window
 * orientation recorded on entry and puts back the Activity's earlier requestedOrientation, but
 * only if applyOrientation overrode it. Because these fields carry state from entry to exit,
 * exitFullscreen relies on applyOrientation having run first.
 */
package com.tencent.mm.plugin.appbrand

import android.app.Activity
import android.content.pm.ActivityInfo
import android.view.View
import com.tencent.luggage.wxa.window.BaseFullscreenHandler
import com.tencent.luggage.wxa.window.FullscreenHandler
import com.tencent.luggage.wxa.window.WindowAndroid
import com.tencent.luggage.wxa.window.WindowOrientationHandler.Orientation

/**
 * 转到横屏时，若Activity请求的方向不是横屏，需要设置Activity.requestedOrientation = SCREEN_ORIENTATION_SENSOR_LANDSCAPE，退出时恢复原来的方向
 */
internal class ActivityOrientationHandler(
    private val windowAndroid: WindowAndroid,
    parent: FullscreenHandler.Callback?,
    private var activity: Activity?,
) : BaseFullscreenHandler(windowAndroid, parent) {
    private var orientationApplied: Boolean = false
    /**
     * Read on exit only when requestedOrientationOverridden is true, and that flag is set only
     * after this field holds the Activity's real value.
     */
    private var savedRequestedOrientation: Int = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    private var requestedOrientationOverridden: Boolean = false
    /**
     * Window orientation from before fullscreen; exitFullscreen restores the soft orientation from
     * it.
     */
    private var currentOrientation: Orientation = Orientation.PORTRAIT

    fun isApplied(): Boolean = orientationApplied

    fun applyOrientation(i: Int) {
        inFullscreen = true
        // Only exactly -90 or 90 count as landscape; 0, 180 or any other value gives portrait.
        val orientation = if (i == -90 || i == 90) "landscape" else "portrait"
        // Read before the soft orientation is changed, so it records the state that exit returns
        // to.
        currentOrientation = windowAndroid.orientationHandler.currentOrientation
        windowAndroid.setSoftOrientation(orientation)

        // Without an Activity, only the soft orientation changes.
        val activity = this.activity ?: return
        if (orientation != "landscape") return

        val requestedOrientation =
            Orientation.fromRequestedOrientation(activity.requestedOrientation)
        // An Activity that already requests landscape is left untouched, and nothing is saved for
        // exit to restore.
        if (Orientation.isLandscape(requestedOrientation)) {
            return
        }

        // Saved before it is overwritten so that exitFullscreen can put it back.
        savedRequestedOrientation = activity.requestedOrientation
        activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        requestedOrientationOverridden = true
    }

    override fun enterFullscreen(
        pageWebview: View,
        i: Int,
    ) {
        super.enterFullscreen(pageWebview, i)

        applyOrientation(i)
        dispatchEnterFullscreen()
        // Set after the dispatch, so isApplied reports true only once entry has finished.
        orientationApplied = true
    }

    override fun exitFullscreen(): Boolean {
        // Captured before the base exit runs, so the branches below see the state from before that
        // call.
        val hadTransition = inFullscreen
        if (hadTransition) {
            orientationApplied = false
        }

        if (super.exitFullscreen()) {
            val orientation = currentOrientation
            if (Orientation.isLandscape(orientation)) {
                windowAndroid.setSoftOrientation("landscape")
            } else {
                windowAndroid.setSoftOrientation("portrait")
            }

            // This restores savedRequestedOrientation only when applyOrientation
            // overrode it.
            if (requestedOrientationOverridden) {
                activity?.requestedOrientation = savedRequestedOrientation
                requestedOrientationOverridden = false
            }
            dispatchExitFullscreen()
            return true
        } else if (hadTransition) {
            inFullscreen = false
            dispatchExitFullscreen()
            return true
        } else {
            // There was no fullscreen state to leave.
            return false
        }
    }
}
