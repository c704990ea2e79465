package com.tencent.ilink.auth;

/**
 * Stand-in for the ilink SDK's login states.
 */
public enum IlinkLoginStatus {
    kIlinkLoginUnknown, kIlinkLoginSuccess, kIlinkLoginFail, kIlinkRequireAutoLogin
}
