/*
 * Enumerates the authorization states a user can be in, including expiry.
 */
package com.tencent.wagameglobal.bridge

enum class AuthState {
    OK,
    NO_AUTH,    //  没认证过
    EXPIRED,
    UNKNOWN,
}
