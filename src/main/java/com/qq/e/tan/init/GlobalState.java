/*
 * The fields are volatile, so a value written on one thread is seen by readers on other threads;
 * each starts null until it is assigned.
 */
package com.qq.e.tan.init;

import android.content.Context;

import com.qq.e.tan.config.ConfigData;
import com.qq.e.tan.info.AppInfo;
import com.qq.e.tan.info.DeviceScreenInfo;

/**
 * 全局状态载体，存储各模块共享的运行时引用（上下文、配置、缓存等）。
 *
 */
public final class GlobalState {

    public volatile ConfigData config;
    public volatile AppInfo cache;
    public volatile Context context;
    public volatile DeviceScreenInfo dataStore;
}
