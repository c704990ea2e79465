/*
 * Sends GameDataTransfer requests for one game and reads back the data and message pair its
 * callback gives. send fixes the command name, app id, a scene of 1 and a 10000 ms timeout, and
 * varies only the request path. It then blocks until the callback fills the answer reference. A
 * successful call leaves the message empty; a failing one leaves the data empty and puts the
 * server error into the message.
 */
package com.tencent.luggage.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.tencent.luggage.wxa.fl.GameDataTransfer;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.Unit;
import stubs.server.Backends;

/** GameDataTransfer's request through the runtime's data-operation CGI to the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DataTransferTest {
    /**
     * Holds the callback's two strings as one array: index 0 is the data, index 1 the message.
     */
    private final AtomicReference<String[]> answer = new AtomicReference<>();

    @BeforeClass
    public static void server() {
        Backends.install();
    }

    private void send(String reqPath) throws InterruptedException {
        GameDataTransfer.INSTANCE.sendRequest("webapi_univ_game_transfer", "wxgame0001", reqPath,
                Collections.singletonMap("scene", 1), 10000L, (data, msg) -> {
                    answer.set(new String[]{data, msg});
                    return Unit.INSTANCE;
                });
        Waits.until("transfer answer", () -> answer.get() != null);
    }

    @Test
    public void requestReturnsTheServersAnswer() throws Exception {
        send("univ_game_page");

        assertEquals("", answer.get()[1]);
        JSONObject json = new JSONObject(answer.get()[0]);
        // The reply echoes the request path and app id, and its data field carries the server's
        // content for that path.
        assertEquals("univ_game_page", json.getString("req_path"));
        assertEquals("wxgame0001", json.getString("appid"));
        assertTrue(json.getString("data").contains("wx_standin_game_1"));
    }

    @Test
    public void serverErrorReachesTheCallbackAsMessage() throws Exception {
        send("no_such_path");

        assertEquals("", answer.get()[0]);
        // The message doubles as the assertion's failure text, so a mismatch shows what actually
        // came back.
        assertTrue(answer.get()[1], answer.get()[1].contains("errCode=-1"));
    }
}
