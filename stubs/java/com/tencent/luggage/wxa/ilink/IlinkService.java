package com.tencent.luggage.wxa.ilink;

import com.tencent.luggage.wxa.session.ITdiSession;

/**
 * Stand-in for the game runtime SDK's ilink service: the network side of the signed-in ilink session, set by whoever
 * signs the session in (null before).
 */
public class IlinkService {
    private static volatile ITdiSession session;

    public ITdiSession getNetworkManager() {
        return session;
    }

    public void setNetworkManager(ITdiSession current) {
        session = current;
    }
}
