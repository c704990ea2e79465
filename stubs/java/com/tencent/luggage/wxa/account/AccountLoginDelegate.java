package com.tencent.luggage.wxa.account;

/**
 * Stand-in for the game runtime SDK's account login delegate: runs a login task and reports its result.
 */
public interface AccountLoginDelegate {

    /** One login attempt. */
    interface Task {
        void login2(Callback callback);
    }

    interface Callback {
        void onResult(LoginResult result);
    }

    void login(Task task, Callback callback);
}
