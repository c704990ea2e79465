/*
 * Callbacks for initialization, link results and successful or failed library loads.
 */
package com.tencent.solinker;

public interface SoReporter {

    void onInited(int code, String msg);

    void onLinked(LinkResult linkResult);

    void onLoadSuccess(LinkResult result);

    void onLoadFail(LinkResult result, Throwable t);

}
