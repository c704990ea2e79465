package com.tencent.ilink.auth;

import com.tencent.luggage.wxa.protobuf.ByteArrayBody;

/**
 * Stand-in for the ilink SDK's login request: the auth code, an optional business buffer and custom scene.
 */
public final class IlinkLoginRequest {
    private ByteArrayBody authCode;
    private ByteArrayBody businessReqBuffer;
    private int customAuthScene;

    public static Builder newBuilder() {
        return new Builder();
    }

    public ByteArrayBody getAuthCode() {
        return authCode;
    }

    public ByteArrayBody getBusinessReqBuffer() {
        return businessReqBuffer;
    }

    public int getCustomAuthScene() {
        return customAuthScene;
    }

    public static final class Builder {
        private final IlinkLoginRequest r = new IlinkLoginRequest();

        public ByteArrayBody getAuthCode() {
            return r.authCode;
        }

        public void setAuthCode(ByteArrayBody v) {
            r.authCode = v;
        }

        public ByteArrayBody getBusinessReqBuffer() {
            return r.businessReqBuffer;
        }

        public void setBusinessReqBuffer(ByteArrayBody v) {
            r.businessReqBuffer = v;
        }

        public int getCustomAuthScene() {
            return r.customAuthScene;
        }

        public void setCustomAuthScene(int v) {
            r.customAuthScene = v;
        }

        public IlinkLoginRequest build() {
            return r;
        }
    }
}
