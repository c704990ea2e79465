package com.tencent.ilink.base;

import com.tencent.ilink.network.IlinkLogLevel;

/**
 * Stand-in for the ilink SDK's log settings.
 */
public final class IlinkLogConfig {
    private IlinkLogLevel level = IlinkLogLevel.kIlinkLogLevelInfo;
    private boolean customLog;
    private boolean enableConsole;
    private boolean enableFilter;

    public static Builder newBuilder() {
        return new Builder();
    }

    public IlinkLogLevel getLevel() {
        return level;
    }

    public static final class Builder {
        private final IlinkLogConfig c = new IlinkLogConfig();

        public Builder setLevel(IlinkLogLevel v) {
            c.level = v;
            return this;
        }

        public Builder setCustomLog(boolean v) {
            c.customLog = v;
            return this;
        }

        public Builder setEnableConsole(boolean v) {
            c.enableConsole = v;
            return this;
        }

        public Builder setEnableFilter(boolean v) {
            c.enableFilter = v;
            return this;
        }

        public IlinkLogConfig build() {
            return c;
        }
    }
}
