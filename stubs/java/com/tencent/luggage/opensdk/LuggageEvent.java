package com.tencent.luggage.opensdk;

/**
 * Stand-in for the game runtime SDK's JS API call event: which API a game called (its request and name) and how it
 * ended (error code). The runtime publishes one on EventHost after each call.
 */
public class LuggageEvent {

    /** A game's call of an API. */
    public static class Request {
        private final String appId;

        public Request(String appId) {
            this.appId = appId;
        }

        public String getAppId() {
            return appId;
        }
    }

    public static final class CallInfo {
        private final Request request;
        private final String functionName;

        public CallInfo(Request request, String functionName) {
            this.request = request;
            this.functionName = functionName;
        }

        public Request getRequest() {
            return request;
        }

        public String getFunctionName() {
            return functionName;
        }
    }

    public static final class CallResult {
        private final int errorCode;

        public CallResult(int errorCode) {
            this.errorCode = errorCode;
        }

        public int getErrorCode() {
            return errorCode;
        }
    }

    private final CallInfo callInfo;
    private final CallResult callResult;

    public LuggageEvent(CallInfo callInfo, CallResult callResult) {
        this.callInfo = callInfo;
        this.callResult = callResult;
    }

    public CallInfo getCallInfo() {
        return callInfo;
    }

    public CallResult getCallResult() {
        return callResult;
    }
}
