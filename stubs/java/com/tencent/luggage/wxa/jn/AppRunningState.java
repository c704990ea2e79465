package com.tencent.luggage.wxa.jn;

/**
 * Stand-in for the game runtime SDK's running states of a game.
 */
public enum AppRunningState {
    FOREGROUND, BACKGROUND, SUSPEND, DESTROYED
}
