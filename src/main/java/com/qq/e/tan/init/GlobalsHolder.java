/*
 * Holds the single GlobalState instance, created once when this class loads.
 */
package com.qq.e.tan.init;

public abstract class GlobalsHolder {

    public static final GlobalState state = new GlobalState();
}
