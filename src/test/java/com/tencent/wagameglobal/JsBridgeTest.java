/*
 * Calls the app's JS APIs by name through WxaExtendApiJSBridge.current().invoke, with one fixed
 * app id and a JSON argument string, then checks each Result's ok flag and data. The function-call
 * tests send an event to the game, read the requestId from the last sent event, and answer it with
 * setFunctionCallResult. The waiting listener or close action then completes once the main looper
 * is idled. One test works on the storage factory directly, to show when legacy files are moved
 * into it.
 */
package com.tencent.wagameglobal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.res.AssetManager;
import android.util.Base64;

import com.tencent.luggage.wxaapi.WxaExtendApiJSBridge;
import com.tencent.luggage.wxaapi.WxaExtendApiJSBridge.Result;
import com.tencent.luggage.wxaapi.internal.WxaApiImpl;
import com.tencent.luggage.wxaapi.internal.WxaGamePageActivity;

import com.tencent.wagameglobal.module.FunctionCallEvent;
import com.tencent.wxa.extendbase.WxaExtendBaseContxt;
import com.tencent.wxa.extendbase.storage.IMiniGameMMKVFactory;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stubs.server.Backends;

/** The app's JS APIs, called by name with JSON through the runtime stand-in's bridge. */
@RunWith(RobolectricTestRunner.class)
public class JsBridgeTest {
    @BeforeClass
    public static void backends() {
        Backends.install();
    }

    private static final String APP_ID = "wxgame0001";

    private static Result invoke(String api, String json) {
        return WxaExtendApiJSBridge.current().invoke(APP_ID, api, json);
    }

    @Test
    public void getHostInfo() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Result r = invoke("getHostInfo", "{}");
        assertTrue(r.isOk());
        assertEquals(context.getPackageName(), r.data.getString("hostPackageName"));
        assertEquals("2.0.2", r.data.getString("WGameKitVersion"));
    }

    @Test
    public void setThenGetGlobalStorage() throws Exception {
        // The value is read back under the same key, so the set and get APIs share one store.
        assertTrue(invoke("setGlobalStorage", "{\"key\":\"level\",\"value\":\"7\"}").isOk());
        Result r = invoke("getGlobalStorage", "{\"key\":\"level\"}");
        assertTrue(r.isOk());
        assertEquals("7", r.data.getString("value"));
    }

    @Test
    public void legacyStoreMovesOnlyWithItsCrcFile() throws Exception {
        // Two legacy files are written into game_wmpf_storage, one with a .crc companion and one
        // without. Opening both through the factory shows which one gets moved.
        File legacy = new File(RuntimeEnvironment.getApplication().getFilesDir(), "game_wmpf_storage");
        legacy.mkdirs();
        Files.write(new File(legacy, "game_globle_moved").toPath(), "{\"level\":\"3\"}".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(legacy, "game_globle_moved.crc").toPath(), new byte[4]);
        File withoutCrc = new File(legacy, "game_globle_nocrc");
        Files.write(withoutCrc.toPath(), "{\"level\":\"4\"}".getBytes(StandardCharsets.UTF_8));
        IMiniGameMMKVFactory factory = WxaExtendBaseContxt.INSTANCE.getMiniGameSdkInternalApi().getMiniGameMMKVFactoryInternal();

        // Opening the store backed by the file with a crc returns that file's JSON value and
        // removes the legacy file, so it was moved, not copied.
        assertEquals("3", factory.getMMKV("game_globle_moved").getString("level", null));
        assertFalse(new File(legacy, "game_globle_moved").exists());
        // The file without a crc companion is left where it was after its store is opened.
        factory.getMMKV("game_globle_nocrc");
        assertTrue(withoutCrc.exists());
    }

    @Test
    public void getBackupAssets() throws Exception {
        AssetManager assets = RuntimeEnvironment.getApplication().getAssets();
        String asset = null;
        byte[] bytes = null;
        // The first asset that opens as a stream is used; directory names throw IOException on
        // open and are skipped.
        for (String name : assets.list("")) {
            try (InputStream in = assets.open(name)) {
                asset = name;
                bytes = in.readAllBytes();
                break;
            } catch (IOException directory) {
                // not a file
            }
        }
        assertNotNull("an asset file in the app", asset);
        // assetList is itself a JSON array encoded as a string, so the file name sits inside
        // escaped quotes. The answer maps that name to the file's bytes in Base64 without line
        // breaks.
        Result r = invoke("getBackupAssets", "{\"assetList\":\"[\\\"" + asset + "\\\"]\"}");
        assertTrue(r.isOk());
        assertEquals(Base64.encodeToString(bytes, Base64.NO_WRAP), r.data.getString(asset));
    }

    @Test
    public void functionCallResultReachesListener() throws Exception {
        List<Boolean> results = new ArrayList<>();
        // onTimeOut adds null, so a timeout would leave null in results rather than the single
        // false expected below.
        MiniGameSdkWrapper.INSTANCE.sendFunctionCall(APP_ID, "onUserClose", null, 1000L, new FunctionCallEvent() {
            @Override
            public void onResult(String requestId, boolean success, JSONObject data) {
                results.add(data.optBoolean("result"));
            }

            @Override
            public void onTimeOut(String requestId) {
                results.add(null);
            }
        });
        List<WxaExtendApiJSBridge.Event> events = WxaExtendApiJSBridge.current().getSentEvents();
        // sendFunctionCall emits a functionCall event to the game; its requestId is what the
        // answer must carry to reach this listener.
        WxaExtendApiJSBridge.Event call = events.get(events.size() - 1);
        assertEquals("functionCall", call.name);
        String requestId = call.data.getString("requestId");

        assertTrue(invoke("setFunctionCallResult",
                "{\"requestId\":\"" + requestId + "\",\"success\":true,\"result\":false}").isOk());
        // The result reaches the listener only after the main looper runs, so the assertion comes
        // after the idle.
        ShadowLooper.idleMainLooper();
        assertEquals(Collections.singletonList(false), results);
        // A second answer carrying the same requestId and no success field is refused.
        assertFalse(invoke("setFunctionCallResult", "{\"requestId\":\"" + requestId + "\"}").isOk());
    }

    @Test
    public void closeAsEventClosesTheGameOnASuccessWithoutResult() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        WxaApiImpl api = WxaApiImpl.current();
        api.launchWxaApp(app, APP_ID, 0, "", null, null);
        WxaGamePageActivity page = Robolectric.buildActivity(WxaGamePageActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        // With GB_CLOSE_AS_EVENT set, closeWxaApp sends an onUserClose function call to the game
        // and the page stays open until it is answered.
        assertTrue(invoke("setGameClientBehaviour", "{\"key\":\"GB_CLOSE_AS_EVENT\",\"value\":true}").isOk());

        api.closeWxaApp(APP_ID, false);
        List<WxaExtendApiJSBridge.Event> events = WxaExtendApiJSBridge.current().getSentEvents();
        WxaExtendApiJSBridge.Event call = events.get(events.size() - 1);
        assertEquals("onUserClose", call.data.getString("functionName"));
        assertFalse(page.isFinishing());
        // A success answer without a result field lets the close go ahead, so the page finishes
        // once the looper runs.
        assertTrue(invoke("setFunctionCallResult",
                "{\"requestId\":\"" + call.data.getString("requestId") + "\",\"success\":true}").isOk());
        ShadowLooper.idleMainLooper();
        assertTrue(page.isFinishing());
    }

    @Test
    public void unknownApiAndMissingKeyFail() {
        // An unknown API name, a storage read with no key, and an assetList whose entry is not a
        // string each return the FAIL errMsg.
        Result unknown = invoke("noSuchApi", "{}");
        assertEquals(WxaExtendApiJSBridge.ErrMsg.FAIL, unknown.errMsg);
        assertEquals("not found api", unknown.msg);
        Result noKey = invoke("getGlobalStorage", "{}");
        assertEquals(WxaExtendApiJSBridge.ErrMsg.FAIL, noKey.errMsg);
        assertFalse(noKey.isOk());
        Result badAssetList = invoke("getBackupAssets", "{\"assetList\":\"[1]\"}");
        assertEquals(WxaExtendApiJSBridge.ErrMsg.FAIL, badAssetList.errMsg);
    }
}
