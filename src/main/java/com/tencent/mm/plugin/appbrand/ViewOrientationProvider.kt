/*
 * Reports orientation from a View's size and never changes it. requestOrientation only tells the
 * listener the current orientation and whether it matches the request. Height greater than or
 * equal to width counts as portrait, so a square view, or a 0x0 view not yet laid out, reads as
 * PORTRAIT; anything wider reads as LANDSCAPE_LOCKED.
 */
package com.tencent.mm.plugin.appbrand

import android.view.View
import com.tencent.luggage.wxa.window.WindowOrientationHandler
import com.tencent.luggage.wxa.window.WindowOrientationHandler.OnOrientationChangedListener
import com.tencent.luggage.wxa.window.WindowOrientationHandler.Orientation

open class ViewOrientationProvider(private val view: View) :
    WindowOrientationHandler {
    override fun requestOrientation(
        orientation: Orientation?,
        onOrientationChangedListener: OnOrientationChangedListener?,
    ) {
        if (orientation == null) {
            notifyNullOrientation(onOrientationChangedListener)
            return
        }

        // Requests that are neither PORTRAIT nor one of the four landscape values get no callback
        // at all.
        if (orientation == Orientation.PORTRAIT) {
            // For example, a 1080x1920 view asked for PORTRAIT reports (PORTRAIT, true); a
            // 1920x1080 view reports (LANDSCAPE_LOCKED, false).
            onOrientationChangedListener?.onOrientationChanged(getCurrentOrientation(), getCurrentOrientation() == orientation)
        } else if (orientation in LANDSCAPE_ORIENTATIONS) {
            // Any landscape request is satisfied by any landscape window: asking for
            // LANDSCAPE_LEFT on a 1920x1080 view reports (LANDSCAPE_LOCKED, true).
            val isWindowLandscape = getCurrentOrientation() in LANDSCAPE_ORIENTATIONS
            onOrientationChangedListener?.onOrientationChanged(getCurrentOrientation(), isWindowLandscape)
        }
    }

    private fun notifyNullOrientation(onOrientationChangedListener: OnOrientationChangedListener?) {
        // A null request is answered with a null orientation and false.
        onOrientationChangedListener?.onOrientationChanged(null, false)
    }

    override fun getCurrentOrientation(): Orientation =
        if (view.height >= view.width) Orientation.PORTRAIT else Orientation.LANDSCAPE_LOCKED

    companion object {
        private val LANDSCAPE_ORIENTATIONS =
            arrayOf(
                Orientation.LANDSCAPE_SENSOR,
                Orientation.LANDSCAPE_LOCKED,
                Orientation.LANDSCAPE_LEFT,
                Orientation.LANDSCAPE_RIGHT,
            )
    }
}
