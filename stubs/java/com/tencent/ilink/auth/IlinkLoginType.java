package com.tencent.ilink.auth;

/**
 * Stand-in for the ilink SDK's login types.
 */
public enum IlinkLoginType {
    kIlinkLoginTypeAuto, kIlinkLoginTypeThirdApp, kIlinkLoginTypeVisitor, kIlinkLoginTypeIEGGOAuth, kIlinkLoginTypeCustomAuth
}
