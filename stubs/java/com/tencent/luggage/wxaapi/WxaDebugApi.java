package com.tencent.luggage.wxaapi;

import android.app.Activity;

/**
 * Stand-in for the game runtime SDK's debug settings (WxaApi.getDebugApi()): the debug IP switch is only stored (the
 * stand-in engine calls no server), the debug activity is a plain page, a common-lib download is recorded.
 */
public interface WxaDebugApi {
    boolean isDebugIP();

    void setDebugIP(boolean debugIP);

    String getDebugIP();

    void setDebugIP(String ip);

    void startWxaDebugActivity(Activity activity);

    void downloadWxaCommLib(String url, String md5);
}
