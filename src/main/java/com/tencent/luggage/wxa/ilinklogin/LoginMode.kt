package com.tencent.luggage.wxa.ilinklogin

/**
 * How the current account signed in. Stored by ordinal, so new modes go at the end.
 */
enum class LoginMode {
    None,
    WeWorkGuestAuth,
    ILinkVisitor,
    ILinkIEGGAuth,
    ILinkCustom
}
