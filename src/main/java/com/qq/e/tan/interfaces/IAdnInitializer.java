package com.qq.e.tan.interfaces;

import android.content.Context;

public interface IAdnInitializer {

    String ADN_INIT_RELATIVE_PATH = ".util.AdnInitializer";

    /**
     * The result arrives through initializationCallback, and both callbacks carry adnId back. Here
     * adnId is an int, while ad constructors take it as a String.
     */
    void preInitialize(Context ctx, int adnId, String adnPlacementId, String dlcTmpPath, InitializationCallback initializationCallback);

    /**
     * SDK 初始化结果回调
     */
    interface InitializationCallback {

        /**
         * 初始化成功
         *
         * @param adnId          ADN ID
         */
        void onInitSuccess(int adnId);

        /**
         * 初始化失败
         *
         * @param errorCode    初始化错误码
         * @param adnId        ADN ID
         * @param errorMessage 错误描述
         */
        void onInitFail(int errorCode, int adnId, String errorMessage);
    }
}
