package com.tencent.ilink.network;

/**
 * Stand-in for the ilink SDK's start settings.
 */
public final class IlinkStartConfig {
    private String fileDir;
    private int debugNet;
    private IlinkRunningMode runningMode;
    private int selectDomain;
    private String debugIp;

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getFileDir() {
        return fileDir;
    }

    public int getDebugNet() {
        return debugNet;
    }

    public String getDebugIp() {
        return debugIp;
    }

    public static final class Builder {
        private final IlinkStartConfig c = new IlinkStartConfig();

        public Builder setFileDir(String v) {
            c.fileDir = v;
            return this;
        }

        public Builder setDebugNet(int v) {
            c.debugNet = v;
            return this;
        }

        public Builder setRunningMode(IlinkRunningMode v) {
            c.runningMode = v;
            return this;
        }

        public Builder setSelectDomain(int v) {
            c.selectDomain = v;
            return this;
        }

        public Builder setDebugIp(String v) {
            c.debugIp = v;
            return this;
        }

        public IlinkStartConfig build() {
            return c;
        }
    }
}
