package com.qq.e.tan.runtime;

import android.annotation.SuppressLint;
import android.content.Context;

import java.io.File;

/**
 * Sdk配置类
 */
public abstract class SdkConfig {
    /**
     * 启动时间
     */
    public static final long startTime = System.currentTimeMillis();
    /**
     * 上下文（Context）
     */
    @SuppressLint("StaticFieldLeak")
    public static Context appContext;
    /**
     * 应用Id
     */
    public static String appId;
    /**
     * 平台
     */
    public static int platform;
    /**
     * 设备信息
     */
    public static String deviceInfo;
    /**
     * 会话Id
     */
    public static String sessionId;
    /**
     * Jcc超时
     */
    public static long[] jccTimeouts;
    /**
     * 崩溃报告延迟
     */
    public static long crashReportDelay;
    /**
     * 缓存目录
     */
    public static File cacheDir;
    /**
     * 包名前缀
     */
    public static String[] packagePrefixes;
}
