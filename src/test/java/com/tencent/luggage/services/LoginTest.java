/*
 * Runs custom-auth logins through WxaRuntimeServices.sendCustomAuth and checks the result code,
 * the session state and the stored identity. setUp initialises the runtime services on the test
 * application, and each test then waits for the callback to fill the shared result. One success
 * test inspects the identity that login leaves behind. Another checks that TdiCgiService clients
 * send through the new session, both directly in this process and over IPC. Two tests show that an
 * empty code and an empty ilink app id are reported with different error codes.
 */
package com.tencent.luggage.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.tencent.luggage.wxa.account.AccountManager;
import com.tencent.luggage.wxa.ilinklogin.IlinkOpenIdentityStore;
import com.tencent.luggage.wxa.ilinklogin.LoginMode;
import com.tencent.luggage.wxa.ilinklogin.TdiSessionSecurity;
import com.tencent.luggage.wxaapi.TdiAuthErrCode;
import com.tencent.luggage.wxaapi.internal.WxaRuntimeServices;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicReference;

import com.tencent.ilink.network.IlinkNetType;
import com.tencent.luggage.wxa.protocol.BatchResponse;
import com.tencent.luggage.wxa.service.ServiceRegistry;
import com.tencent.luggage.wxa.tdi.TdiCgiApi;
import com.tencent.luggage.wxa.tdi.TdiCgiService;
import com.tencent.luggage.wxa.tdi.TdiCgiServiceClient;

import stubs.server.Backends;
import stubs.server.StubServer;

/** A custom auth login through CustomAuthLogin, the TDI session and the ilink stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoginTest {
    private final AtomicReference<TdiAuthErrCode> result = new AtomicReference<>();

    @Before
    public void setUp() {
        // Initialisation runs before each test's sendCustomAuth call.
        WxaRuntimeServices.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void customAuthWithCodeLogsInAndStoresIdentity() throws Exception {
        // Apart from the ilink app id and the code, the arguments 1, 0, 7 and null are the same in
        // every test.
        WxaRuntimeServices.sendCustomAuth("ilink_app_1", 1, 0, "code-123", 7, null,
                (code, msg) -> result.set(code));
        Waits.until("login result", () -> result.get() != null);

        assertEquals(TdiAuthErrCode.WechatTdi_Auth_Err_OK, result.get());
        assertTrue(TdiSessionSecurity.INSTANCE.isLoggedIn());
        assertTrue(AccountManager.isLoggedIn());
        long uin = IlinkOpenIdentityStore.INSTANCE.getIlinkUin();
        assertTrue(uin != 0);
        // Masking with 0xFFFFFFFFL keeps the low 32 bits as a non-negative long, so an int uin of
        // -1 compares as 4294967295 against the ilink uin.
        assertEquals(uin, AccountManager.currentAccount().uin() & 0xFFFFFFFFL);
        assertTrue(IlinkOpenIdentityStore.INSTANCE.getIlinkUsername().startsWith("ilink_"));
        assertEquals(LoginMode.ILinkCustom, IlinkOpenIdentityStore.INSTANCE.getCurrentLoginMode());
    }

    @Test
    public void loginGivesTheCgiServiceItsSession() throws Exception {
        // Backends.install runs before login here, so the requests that follow reach the server
        // whose log StubServer.requests reads.
        Backends.install();
        WxaRuntimeServices.sendCustomAuth("ilink_app_1", 1, 0, "code-123", 7, null, (code, msg) -> result.set(code));
        Waits.until("login result", () -> result.get() != null);

        // main process: the login CGI client sends through the new session to the server
        TdiCgiService client = (TdiCgiService) ServiceRegistry.get(TdiCgiApi.class);
        // The direct call must come back with a base error code of 0.
        BatchResponse direct = client.sync(null, BatchResponse.class);
        assertEquals(0, direct.baseResponse.errCode);
        // another process: the request crosses IPC as a TdiRequest and comes back as a TdiResponse
        BatchResponse viaIpc = new TdiCgiServiceClient().sync(5034, "/ilink/ilinkapp/mp_guest/guestlogintransfer",
                IlinkNetType.kIlinkShortlink, null, BatchResponse.class);
        assertEquals("ok", viaIpc.baseResponse.errMsg);
        // The server log must contain a request to the login transfer path whose first
        // X-ilink-cmdid header value is 28607.
        assertTrue(StubServer.requests().stream().anyMatch(r -> r.path.equals("/ilink/ilinkapp/weapp/univ_login_transfer")
                && "28607".equals(r.headers.get("X-ilink-cmdid").get(0))));
    }

    @Test
    public void emptyCodeFails() throws Exception {
        WxaRuntimeServices.sendCustomAuth("ilink_app_1", 1, 0, "", 7, null, (code, msg) -> result.set(code));
        Waits.until("login result", () -> result.get() != null);

        // An empty code is reported as NormalErr and leaves the session logged out.
        assertEquals(TdiAuthErrCode.WechatTdi_Auth_Err_NormalErr, result.get());
        assertFalse(TdiSessionSecurity.INSTANCE.isLoggedIn());
    }

    @Test
    public void emptyIlinkAppIdFailsAsSystemError() throws Exception {
        WxaRuntimeServices.sendCustomAuth("", 1, 0, "code-123", 7, null, (code, msg) -> result.set(code));
        Waits.until("login result", () -> result.get() != null);

        // An empty ilink app id is reported as a system error, unlike the NormalErr that an empty
        // code gives.
        assertEquals(TdiAuthErrCode.WechatTdi_Auth_Err_System, result.get());
    }
}
