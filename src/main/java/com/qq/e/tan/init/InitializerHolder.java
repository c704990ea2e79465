/*
 * Wraps one SdkInitializer in a final field so it travels as a single object.
 */
package com.qq.e.tan.init;

/**
 * 持有 SdkInitializer 引用，在启动配置管理器时一并传入。
 *
 */
public final class InitializerHolder {

    public final SdkInitializer sdkInitializer;

    public InitializerHolder(SdkInitializer initializer) {
        this.sdkInitializer = initializer;
    }
}
