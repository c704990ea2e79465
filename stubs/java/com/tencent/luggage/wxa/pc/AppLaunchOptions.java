package com.tencent.luggage.wxa.pc;

/**
 * Stand-in for the game runtime SDK's launch statistics options: the launch scene.
 */
public class AppLaunchOptions {
    public int scene;
}
