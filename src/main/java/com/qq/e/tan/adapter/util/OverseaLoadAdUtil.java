/*
 * Decides whether an ad load may go ahead, based on throttling and the SDK's init state. load
 * first asks the optional ThrottleUtil, then reads the InitManager's status and either fails at
 * once, succeeds at once, or, while initialization is still running, registers a relay callback so
 * the caller hears the eventual result. The error-storage defaults in InitManager do nothing, so
 * unless an implementation overrides them an INIT_FAIL status reports code 0 and a null message.
 */
package com.qq.e.tan.adapter.util;

import android.content.Context;
import android.util.Log;

/**
 * 出海 load 逻辑的抽象：判断是否初始化成功
 */
public class OverseaLoadAdUtil {
    private static final String TAG = OverseaLoadAdUtil.class.getSimpleName();

    /**
     * sdk init manager
     */
    public interface InitManager {

        InitStatus getSdkInitStatus();

        void registerInitCallback(InitCallBack initCallBack);

        void init(Context context, String appCode, String token);

        default int getLastInitErrorCode() {
            return 0;
        }

        default String getLastInitErrorMessage() {
            return null;
        }

        default void storeInitError(int code, String msg) {
        }

        default void clearInitError() {
        }
        default void printComplianceSettings(String label) {

        }
    }

    /**
     * EN: There are four init status, not start, start, success and fail.
     * <p>
     * CN: 接入方的 SDK init 状态只有 四种，未开始、开始中、成功和失败。
     */
    public enum InitStatus {
        UN_INIT,
        INITIALIZING,
        INIT_SUCCESS,
        INIT_FAIL,
    }

    public interface InitCallBack {
        void onInitSuccess();

        void onInitFail(int code, String msg);
    }

    /**
     * 未超频时根据 SDK 初始化状态回调 initCallBack；超频则直接返回
     *
     * @param initCallBack
     * @param initManager
     * @param throttleUtil
     */
    public static void load(InitCallBack initCallBack, InitManager initManager, ThrottleUtil
            throttleUtil) {
        // A null throttleUtil means no throttle config was found, so loads are never rate-limited;
        // when throttled, initCallBack receives no call at all, neither success nor failure.
        if (throttleUtil != null && throttleUtil.isThrottling()) {
            Log.e(TAG, "The frequency of pulling ads is too high！");
            return;
        }
        InitStatus initStatus = initManager.getSdkInitStatus();
        switch (initStatus) {
            case UN_INIT:
                initCallBack.onInitFail(555558,
                        "SDK not initialized: Should initialize the SDK before load ads");
                break;
            case INIT_FAIL:
                initCallBack.onInitFail(initManager.getLastInitErrorCode(),
                        initManager.getLastInitErrorMessage());
                break;
            case INITIALIZING: // 初始化中，等待初始化结果
                // The relay posts success to the main thread unless it is already there, but
                // forwards failure directly on whatever thread the manager calls it from.
                initManager.registerInitCallback(new InitCallBack() {
                    @Override
                    public void onInitSuccess() {
                        MainHandler.postIfNotMain(initCallBack::onInitSuccess);
                    }

                    @Override
                    public void onInitFail(int code, String msg) {
                        initCallBack.onInitFail(code, msg);
                    }
                });
                break;
            case INIT_SUCCESS:
                initCallBack.onInitSuccess();
                break;
            default:
                Log.e(TAG, "Unknown init status: " + initStatus);
                initCallBack.onInitFail(555559,
                        "Initialization failed: Unknown initialization status");
                break;
        }
    }

}
