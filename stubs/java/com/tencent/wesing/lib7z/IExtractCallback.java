package com.tencent.wesing.lib7z;

/**
 * Stand-in for the 7z extractor library's callback, used by com.tencent.solinker.SoInstaller.
 */
public interface IExtractCallback {
    void onStart();

    void onGetFileNum(int fileNum);

    void onProgress(String name, long size);

    void onError(int errorCode, String message);

    void onSucceed();
}
