package com.tencent.luggage.wxa.session;

import com.tencent.luggage.wxa.account.AccountManager;

/**
 * Stand-in for the game runtime SDK's account session: the account state of AccountManager.
 */
public final class AccountSession {
    public static final AccountSession INSTANCE = new AccountSession();

    public boolean isLoggedIn() {
        return AccountManager.isLoggedIn();
    }

    public AccountManager.Account getAccount() {
        return AccountManager.currentAccount();
    }
}
