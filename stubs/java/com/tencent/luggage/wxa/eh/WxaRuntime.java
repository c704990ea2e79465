package com.tencent.luggage.wxa.eh;

import com.tencent.luggage.wxa.jn.AppRunningState;

/**
 * Stand-in for the game runtime SDK's runtime under this package: its running-state controller.
 */
public class WxaRuntime {

    public static final class RunningStateController {
        private volatile AppRunningState state = AppRunningState.FOREGROUND;

        public AppRunningState getState() {
            return state;
        }

        public void setState(AppRunningState value) {
            state = value;
        }
    }

    private final RunningStateController controller = new RunningStateController();

    public RunningStateController getRunningStateController() {
        return controller;
    }
}
