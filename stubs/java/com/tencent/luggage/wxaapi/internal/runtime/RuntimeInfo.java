package com.tencent.luggage.wxaapi.internal.runtime;

import com.tencent.luggage.wxa.ilink.IlinkService;
import com.tencent.luggage.wxa.service.ServiceRegistry;
import com.tencent.luggage.wxa.session.ITdiSession;
import com.tencent.luggage.wxaapi.internal.WxaApiCore;

/**
 * Stand-in for the game runtime SDK's runtime info under this package: the host app id and the signed-in ilink uin.
 */
public final class RuntimeInfo {
    private RuntimeInfo() {
    }

    public static String getHostAppId() {
        return WxaApiCore.AppInfo.getAppId();
    }

    public static long getILinkUin() {
        ITdiSession session = ServiceRegistry.get(IlinkService.class).getNetworkManager();
        return session == null ? 0L : session.getUin();
    }
}
