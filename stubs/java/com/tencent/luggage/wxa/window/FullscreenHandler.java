package com.tencent.luggage.wxa.window;

/**
 * Stand-in for the game runtime SDK's fullscreen handler contract.
 */
public interface FullscreenHandler {

    /** Told when a view enters or leaves fullscreen. */
    interface Callback {
        void onEnterFullscreen();

        void onExitFullscreen();
    }
}
