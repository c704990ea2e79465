/*
 * Immutable holder of user id and custom data for server-side reward verification, made only
 * through Builder. build copies the builder's current values, so one builder can make several
 * instances.
 */
package com.qq.e.tan.api;

/**
 * 激励视频服务端验证参数，随奖励回调带给媒体服务端
 */
public final class ServerSideVerificationOptions {
    private final String userId;
    private final String customData;

    private ServerSideVerificationOptions(Builder builder) {
        this.userId = builder.userId;
        this.customData = builder.customData;
    }

    public String getUserId() {
        return userId;
    }

    public String getCustomData() {
        return customData;
    }

    public static final class Builder {
        /**
         * Both default to empty strings, though the setters store whatever they are given, null
         * included.
         */
        private String userId = "";
        private String customData = "";

        public Builder setUserId(String userId) {
            this.userId = userId;
            return this;
        }

        public Builder setCustomData(String customData) {
            this.customData = customData;
            return this;
        }

        public ServerSideVerificationOptions build() {
            return new ServerSideVerificationOptions(this);
        }
    }
}
