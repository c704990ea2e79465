package com.tencent.ilink.base;

/**
 * Stand-in for the ilink SDK's auth settings: the session type and module type.
 */
public final class IlinkAuthConfig {
    private final int sessionType;
    private final int sessionModuleType;

    private IlinkAuthConfig(int sessionType, int sessionModuleType) {
        this.sessionType = sessionType;
        this.sessionModuleType = sessionModuleType;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public int getSessionType() {
        return sessionType;
    }

    public int getSessionModuleType() {
        return sessionModuleType;
    }

    public static final class Builder {
        private int sessionType;
        private int sessionModuleType;

        public int getSessionType() {
            return sessionType;
        }

        public void setSessionType(int v) {
            sessionType = v;
        }

        public int getSessionModuleType() {
            return sessionModuleType;
        }

        public void setSessionModuleType(int v) {
            sessionModuleType = v;
        }

        public IlinkAuthConfig build() {
            return new IlinkAuthConfig(sessionType, sessionModuleType);
        }
    }
}
