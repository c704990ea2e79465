package com.tencent.ilink.network;

/**
 * Stand-in for the ilink SDK's CGI request: command id, URL path, network type and body.
 */
public final class IlinkRequestInfo {
    private int cmdId;
    private String url = "";
    private IlinkNetType netType = IlinkNetType.kIlinkShortlink;
    private byte[] body = new byte[0];

    public static Builder newBuilder() {
        return new Builder();
    }

    public int getCmdId() {
        return cmdId;
    }

    public String getUrl() {
        return url;
    }

    public IlinkNetType getNetType() {
        return netType;
    }

    public byte[] getBody() {
        return body;
    }

    public static final class Builder {
        private final IlinkRequestInfo r = new IlinkRequestInfo();

        public Builder setCmdId(int v) {
            r.cmdId = v;
            return this;
        }

        public Builder setUrl(String v) {
            r.url = v;
            return this;
        }

        public Builder setNetType(IlinkNetType v) {
            r.netType = v;
            return this;
        }

        public Builder setBody(byte[] v) {
            r.body = v == null ? new byte[0] : v;
            return this;
        }

        public IlinkRequestInfo build() {
            return r;
        }
    }
}
