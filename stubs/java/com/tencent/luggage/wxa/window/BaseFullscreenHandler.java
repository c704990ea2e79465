package com.tencent.luggage.wxa.window;

import android.view.View;

/**
 * Stand-in for the game runtime SDK's fullscreen handler base: keeps whether a view is in fullscreen and tells the
 * parent callback.
 */
public class BaseFullscreenHandler implements FullscreenHandler {
    protected boolean inFullscreen;
    private final WindowAndroid window;
    private final Callback parent;
    private View fullscreenView;

    public BaseFullscreenHandler(WindowAndroid window, Callback parent) {
        this.window = window;
        this.parent = parent;
    }

    public void enterFullscreen(View view, int direction) {
        fullscreenView = view;
    }

    /** True when a view was in fullscreen and has left it. */
    public boolean exitFullscreen() {
        if (fullscreenView == null) {
            return false;
        }
        fullscreenView = null;
        inFullscreen = false;
        return true;
    }

    protected void dispatchEnterFullscreen() {
        if (parent != null) {
            parent.onEnterFullscreen();
        }
    }

    protected void dispatchExitFullscreen() {
        if (parent != null) {
            parent.onExitFullscreen();
        }
    }
}
