package com.tencent.luggage.wxa.window;

/**
 * Stand-in for the game runtime SDK's window: its orientation handler and the soft ("landscape"/"portrait")
 * orientation the page lays out for.
 */
public class WindowAndroid {
    private WindowOrientationHandler orientationHandler;
    private String softOrientation = "portrait";

    public WindowAndroid(WindowOrientationHandler orientationHandler) {
        this.orientationHandler = orientationHandler;
    }

    public WindowOrientationHandler getOrientationHandler() {
        return orientationHandler;
    }

    public void setSoftOrientation(String orientation) {
        softOrientation = orientation;
    }
}
