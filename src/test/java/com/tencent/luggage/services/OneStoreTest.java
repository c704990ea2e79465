/*
 * Tests the one-store helper in two states. When logged in, a detail URL lists the request
 * parameters ordered by key and percent-encoded. It then appends an HMAC sign over that same query
 * string, followed by the grant code the backends return. When logged out, an auth-code request
 * answers with an empty code and an error message.
 */
package com.tencent.luggage.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.tencent.luggage.wxa.account.AccountManager;
import com.tencent.luggage.wxaapi.WxaOneStoreApi;
import com.tencent.luggage.wxaapi.internal.HMacKey;
import com.tencent.luggage.wxaapi.internal.WxaApiImpl;
import com.tencent.luggage.wxaapi.internal.WxaRuntimeServices;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.Unit;
import stubs.server.Backends;

/** WxaOneStoreApi's signed store URLs, with the login auth code fetched through the data transfer CGI. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OneStoreTest {

    @Test
    public void detailUrlIsSignedAndCarriesTheGrantCodeWhenLoggedIn() throws Exception {
        // Installs the backend handlers that CGI calls reach; the host app and the runtime
        // services must then be set up before the custom-auth login.
        Backends.install();
        Application app = RuntimeEnvironment.getApplication();
        WxaApiImpl.create(app, "wxhost0001", 2);
        WxaRuntimeServices.init(app);
        AtomicReference<Object> login = new AtomicReference<>();
        WxaRuntimeServices.sendCustomAuth("ilink_app_1", 1, 0, "code-9", 1, null, (code, msg) -> login.set(code));
        // The login callback arrives asynchronously, so the URL request waits until it has set any
        // non-null code.
        Waits.until("login", () -> login.get() != null);

        HashMap<String, String> params = new HashMap<>();
        // The space shows the encoding: "x y" is expected as x%20y, not x+y.
        params.put("b", "x y");
        // The expected query puts a before b.
        params.put("a", "1");
        AtomicReference<String> url = new AtomicReference<>();
        WxaOneStoreApi.INSTANCE.getGameDetailUrl(false, params, "svc1", 5000L, u -> {
            url.set(u);
            return Unit.INSTANCE;
        });
        Waits.until("url", () -> url.get() != null);

        // The sign covers only the encoded parameters, so it is computed over "a=1&b=x%20y"
        // without the sign and code fields that follow it in the URL.
        String sign = HMacKey.hmacInternal("a=1&b=x%20y");
        assertEquals("https://minigame-store.example/oversea-wechat-mini-game/one-store/detail?a=1&b=x%20y&sign="
                + sign + "&code=standin-grant-code", url.get());
    }

    @Test
    public void authCodeNeedsALogin() throws Exception {
        // With no account the callback has already run when getLoginAuthCode returns, because
        // answer is read below without any wait.
        AccountManager.onLoggedOut();
        AtomicReference<String[]> answer = new AtomicReference<>();
        WxaOneStoreApi.INSTANCE.getLoginAuthCode("wxhost0001", "svc1", 5000L, (code, err) -> {
            answer.set(new String[]{code, err});
            return Unit.INSTANCE;
        });
        assertEquals("", answer.get()[0]);
        assertTrue(answer.get()[1].contains("need Auth"));
    }
}
