package com.tencent.luggage.wxaapi.internal;

import com.tencent.luggage.wxa.account.AccountManager;

/**
 * Stand-in for the game runtime SDK's account facade: the signed-in user (its ilink user name) and the host app id.
 */
public final class WxaAccount {
    private WxaAccount() {
    }

    public static final class Manager {
        public static final Manager instance = new Manager();

        public String getUserId() {
            AccountManager.Account account = AccountManager.currentAccount();
            return account == null ? null : account.username();
        }

        public String getAppId() {
            WxaApiImpl api = WxaApiImpl.current();
            return api == null ? "" : api.getHostAppId();
        }
    }
}
