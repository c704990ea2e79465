package com.tencent.luggage.wxa.account;

import android.util.Log;

import com.tencent.luggage.wxa.ilink.IlinkService;
import com.tencent.luggage.wxa.service.ServiceRegistry;
import com.tencent.luggage.wxa.session.ITdiSession;

/**
 * Stand-in for the game runtime SDK's account manager: a login task runs through the login delegate the host set
 * (without one, the task runs itself); a Success result signs the account in with the ilink session's uin and user
 * name.
 */
public final class WxaAccountManager {
    private static final String TAG = "WxaAccountManager";
    private static volatile AccountLoginDelegate delegate;
    private static volatile boolean ieggAuth;

    private WxaAccountManager() {
    }

    public static void setLoginDelegate(AccountLoginDelegate loginDelegate) {
        delegate = loginDelegate;
    }

    public static AccountLoginDelegate getLoginDelegate() {
        return delegate;
    }

    public static boolean isIeggAuth() {
        return ieggAuth;
    }

    public static void setIeggAuth(boolean value) {
        ieggAuth = value;
    }

    public static void startLogin(AccountLoginDelegate.Task task, AccountLoginDelegate.Callback callback) {
        AccountLoginDelegate.Callback done = result -> {
            Log.i(TAG, "login result " + result);
            if (result == LoginResult.Success) {
                ITdiSession session = ServiceRegistry.get(IlinkService.class).getNetworkManager();
                AccountManager.onLoggedIn(session == null ? 0 : session.getUin(),
                        session == null ? "" : session.getUsername());
            }
            if (callback != null) {
                callback.onResult(result);
            }
        };
        AccountLoginDelegate d = delegate;
        if (d != null) {
            d.login(task, done);
        } else {
            task.login2(done);
        }
    }
}
