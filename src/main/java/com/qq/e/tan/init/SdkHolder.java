/*
 * Holds the single TANAdSdk instance, created once when this class loads.
 */
package com.qq.e.tan.init;

import com.qq.e.tan.managers.TANAdSdk;

public abstract class SdkHolder {

    public static final TANAdSdk sdk = new TANAdSdk();
}
