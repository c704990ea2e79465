package com.tencent.luggage.wxa.login;

import com.tencent.luggage.wxa.account.AccountManager;

/**
 * Stand-in for the game runtime SDK's login state: the account state of AccountManager.
 */
public final class LoginState {
    public static final LoginState instance = new LoginState();

    public static LoginState getInstance() {
        return instance;
    }

    public boolean isLoggedIn() {
        return AccountManager.isLoggedIn();
    }
}
