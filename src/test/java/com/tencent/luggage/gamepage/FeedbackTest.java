/*
 * Drives feedback from the game page menu into GameWebActivity, then calls GameFeedbackJsBridge
 * methods directly, as the web page would. It checks what FeedbackBackend received. pickImage
 * answers the image picker with a PNG rendered in memory, which needs native graphics mode so
 * Bitmap.compress yields real bytes. submission finds a posted feedback by its text. The second
 * test swaps two StubServer routes for failing ones and restores the originals in finally, so
 * later tests get the normal handlers.
 */
package com.tencent.luggage.gamepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import com.tencent.luggage.wxa.standalone_open_runtime.ui.GameFeedbackJsBridge;
import com.tencent.luggage.wxa.standalone_open_runtime.ui.GameWebActivity;
import com.tencent.luggage.wxaapi.internal.GamePageHost;
import com.tencent.luggage.wxaapi.internal.WxaApiImpl;
import com.tencent.luggage.wxaapi.internal.WxaGamePageActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicBoolean;

import stubs.server.Backends;
import stubs.server.FeedbackBackend;
import stubs.server.RuntimeBackend;
import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FeedbackTest {

    /**
     * Base URL returned by Backends.install. openFeedbackPage checks that the WebView's URL starts
     * with it.
     */
    private static String base;

    @BeforeClass
    public static void server() {
        base = Backends.install();
    }

    @Test
    public void feedbackOpensTheWebPageAndASubmissionWithAnImageReachesTheServer() throws Exception {
        GameWebActivity activity = openFeedbackPage("wxgame0201");
        GameFeedbackJsBridge bridge = bridge(activity);
        pickImage(activity, bridge);
        // Waits until the bridge lists exactly one image and the backend has stored at least one
        // upload.
        GamePages.waitFor(() -> imageCount(bridge) == 1 && !FeedbackBackend.uploads().isEmpty(), 10000);

        // submitFeedback takes the form as a JSON string and answers JSON whose "result" must be
        // "ok".
        String submit = bridge.submitFeedback("{\"type\":\"1\",\"text\":\"it froze\",\"contact_info\":\"me\"}");
        assertEquals("ok", new JSONObject(submit).getString("result"));
        GamePages.waitFor(() -> submission("it froze") != null, 10000);

        JSONObject sent = submission("it froze");
        assertEquals("wxgame0201", sent.getString("game_wxappid"));
        // Exactly one file id, and it must be a key of the backend's uploads, which ties the
        // submission to the uploaded image.
        JSONArray fileIds = sent.getJSONObject("feedback_attachment").getJSONArray("file_ids");
        assertEquals(1, fileIds.length());
        assertTrue(FeedbackBackend.uploads().containsKey(fileIds.getString(0)));
        assertNotNull(StubServer.requests());
    }

    @Test
    public void aFailedUrlRequestIsAskedAgainAtSubmitAndAFailedUploadIsLeftOut() throws Exception {
        GameWebActivity activity = openFeedbackPage("wxgame0202");
        GameFeedbackJsBridge bridge = bridge(activity);
        // The original handlers are kept so finally can put them back.
        StubServer.Route transfer = StubServer.routeAt(RuntimeBackend.OPERATE_WX_DATA);
        StubServer.Route upload = StubServer.routeAt("/feedback/upload/");
        AtomicBoolean urlRequestFailed = new AtomicBoolean();
        // Only the first request whose body contains "get_upload_url" gets a 500. compareAndSet
        // flips the flag once, so later ones reach the original handler, and every file upload
        // gets a 500.
        StubServer.route(RuntimeBackend.OPERATE_WX_DATA, request ->
                new String(request.body, StandardCharsets.UTF_8).contains("get_upload_url")
                        && urlRequestFailed.compareAndSet(false, true) ? StubServer.Response.status(500) : transfer.handle(request));
        StubServer.route("/feedback/upload/", request -> StubServer.Response.status(500));
        try {
            pickImage(activity, bridge);
            // Waits until the image is listed and a GameFeedback log line starting with the given
            // prefix shows that the URL request failed.
            GamePages.waitFor(() -> imageCount(bridge) == 1 && ShadowLog.getLogsForTag("GameFeedback").stream()
                    .anyMatch(log -> log.msg.startsWith("获取上传URL失败")), 10000);

            bridge.submitFeedback("{\"type\":\"1\",\"text\":\"upload failed\"}");
            GamePages.waitFor(() -> submission("upload failed") != null, 10000);
            // The submission still reaches the server, but with an empty file_ids list because the
            // upload failed.
            assertEquals(0, submission("upload failed").getJSONObject("feedback_attachment").getJSONArray("file_ids").length());
        } finally {
            StubServer.route(RuntimeBackend.OPERATE_WX_DATA, transfer);
            StubServer.route("/feedback/upload/", upload);
        }
    }

    private static GameWebActivity openFeedbackPage(String appId) throws Exception {
        WxaApiImpl api = GamePages.api();
        ActivityController<WxaGamePageActivity> page = GamePages.launch(api, appId, 0);
        // The menu button opens the action sheet, and its Feedback row starts the web page.
        GamePageHost.get(page.get()).getPageView().getMenuButton().performClick();

        GamePages.sheetRow("Feedback").performClick();

        // The started intent is checked and then used to build the web activity, since Robolectric
        // records the start rather than running it.
        Intent web = shadowOf(page.get()).getNextStartedActivity();
        assertEquals(GameWebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(appId, web.getStringExtra(GameWebActivity.EXTRA_APP_ID));
        GameWebActivity activity = Robolectric.buildActivity(GameWebActivity.class, web).setup().get();
        // Expected form: base + "/feedback/page/index.html?appid=wxgame0201&token=" followed by a
        // token.
        assertTrue(shadowOf(activity.getWebView()).getLastLoadedUrl()
                .startsWith(base + "/feedback/page/index.html?appid=" + appId + "&token="));
        return activity;
    }

    private static GameFeedbackJsBridge bridge(GameWebActivity activity) {
        // The bridge is the object registered on the WebView under JS_BRIDGE_NAME.
        return (GameFeedbackJsBridge) shadowOf(activity.getWebView()).getJavascriptInterface(GameWebActivity.JS_BRIDGE_NAME);
    }

    /** The page asks for images, the picker opens and the user picks one. */
    private static void pickImage(GameWebActivity activity, GameFeedbackJsBridge bridge) throws Exception {
        // uploadImages must answer with status "ok" before the picker intent is looked for.
        assertEquals("ok", new JSONObject(bridge.uploadImages()).getString("status"));
        // A one-element array holds the match, because the lambda cannot assign a local. Any
        // started-for-result intent with another request code is taken and skipped.
        ShadowActivity.IntentForResult[] picked = new ShadowActivity.IntentForResult[1];
        GamePages.waitFor(() -> {
            ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
            if (next != null && next.requestCode == GameWebActivity.REQUEST_PICK_IMAGES) {
                picked[0] = next;
            }
            return picked[0] != null;
        }, 2000);
        ShadowActivity.IntentForResult picker = picked[0];
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());

        Application app = RuntimeEnvironment.getApplication();
        Uri image = Uri.parse("content://media/external/images/1");
        // The content resolver serves a fresh PNG stream for the URI, and the picker result then
        // hands that URI back with RESULT_OK.
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(image, () -> new ByteArrayInputStream(png()));
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(image));
    }

    /**
     * Returns the first submission whose feedback_content.text equals text, or null when none has
     * arrived yet.
     */
    private static JSONObject submission(String text) {
        for (JSONObject sent : FeedbackBackend.submissions()) {
            if (text.equals(sent.optJSONObject("feedback_content").optString("text"))) {
                return sent;
            }
        }
        return null;
    }

    private static byte[] png() {
        // A 40 by 30 image filled blue, compressed as PNG at quality 100.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /**
     * Returns -1 when getImageList throws or is not a JSON array, so a wait for a count of 1 keeps
     * waiting.
     */
    private static int imageCount(GameFeedbackJsBridge bridge) {
        try {
            return new JSONArray(bridge.getImageList()).length();
        } catch (Exception e) {
            return -1;
        }
    }
}
