package com.tencent.luggage.wxa.activate;

import com.tencent.ilink.network.IlinkRequestInfo;
import com.tencent.luggage.wxa.ilink.IlinkService;
import com.tencent.luggage.wxa.service.ServiceRegistry;
import com.tencent.luggage.wxa.session.ITdiSession;

import kotlin.Unit;

/**
 * Stand-in for the game runtime SDK's device activation: its CGI client sends through the signed-in ilink session
 * (none before a session is signed in).
 */
public class ActivateDeviceLogic {

    public interface ResponseCallback {
        void onResponse(int errCode, byte[] resp);
    }

    public static final class CgiClient {
        private final ITdiSession session;

        CgiClient(ITdiSession session) {
            this.session = session;
        }

        public void send(IlinkRequestInfo req, ResponseCallback callback) {
            session.sendRequest(req, (code, data) -> {
                callback.onResponse(code, data);
                return Unit.INSTANCE;
            });
        }
    }

    public CgiClient getCgiClient() {
        ITdiSession session = ServiceRegistry.get(IlinkService.class).getNetworkManager();
        return session == null ? null : new CgiClient(session);
    }
}
