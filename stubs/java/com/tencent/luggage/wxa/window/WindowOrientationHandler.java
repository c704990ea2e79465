package com.tencent.luggage.wxa.window;

import android.content.pm.ActivityInfo;

/**
 * Stand-in for the game runtime SDK's window orientation contract.
 */
public interface WindowOrientationHandler {

    enum Orientation {
        PORTRAIT, LANDSCAPE_SENSOR, LANDSCAPE_LOCKED, LANDSCAPE_LEFT, LANDSCAPE_RIGHT;

        public static Orientation fromRequestedOrientation(int requested) {
            switch (requested) {
                case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
                    return LANDSCAPE_LOCKED;
                case ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE:
                    return LANDSCAPE_SENSOR;
                case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
                    return LANDSCAPE_RIGHT;
                default:
                    return PORTRAIT;
            }
        }

        public static boolean isLandscape(Orientation o) {
            return o != null && o != PORTRAIT;
        }
    }

    interface OnOrientationChangedListener {
        void onOrientationChanged(Orientation orientation, boolean success);
    }

    void requestOrientation(Orientation orientation, OnOrientationChangedListener listener);

    Orientation getCurrentOrientation();
}
