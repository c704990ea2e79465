package stubs.server;

import com.tencent.luggage.wxa.standalone_open_runtime.ui.GameWebActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the game page's feedback and label backends: the feedback web page, the image upload urls it hands
 * out (PUT targets on this server), the feedback submission and the age-rating labels. The transfer answers
 * (webapi_univ_game_transfer, by req_path) are given by {@link #answerTransfer}, which the js-operatewxdata route
 * calls.
 */
public final class FeedbackBackend {

    private static final List<JSONObject> SUBMISSIONS = new ArrayList<>();
    private static final Map<String, Integer> UPLOADS = new ConcurrentHashMap<>();
    private static volatile String uploadBase;

    private FeedbackBackend() {
    }

    public static void install(String base) {
        uploadBase = base + "/feedback/upload/";
        StubServer.route("/feedback/page", request -> StubServer.Response.html(StubServer.data("feedback_page.html")));
        StubServer.route("/feedback/upload/", request -> {
            if (!"PUT".equals(request.method) || request.body.length == 0) {
                return StubServer.Response.status(400);
            }
            UPLOADS.put(request.path.substring("/feedback/upload/".length()), request.body.length);
            return StubServer.Response.status(200);
        });
        GameWebActivity.setFeedbackPageUrl(base + "/feedback/page/index.html");
    }

    /** The answer to a webapi_univ_game_transfer request of this part, or null for another req_path. */
    public static String answerTransfer(String reqPath, JSONObject jsonData) throws IOException, JSONException {
        switch (reqPath) {
            case "get_age_rating_desc":
                return StubServer.data("game_labels.json");
            case "univ_user_feedback_get_upload_url": {
                String feedbackId = jsonData.optString("feedback_id");
                int count = jsonData.optInt("upload_count", 1);
                JSONArray list = new JSONArray();
                for (int i = 0; i < count; i++) {
                    String fileId = feedbackId + "_" + i;
                    list.put(new JSONObject().put("file_id", fileId).put("url", uploadBase + fileId));
                }
                JSONObject data = new JSONObject()
                        .put("upload_key", "key_" + feedbackId)
                        .put("sign_valid_duration", 3600)
                        .put("upload_list", list);
                return new JSONObject().put("err_no", 0).put("data", data).toString();
            }
            case "univ_user_feedback": {
                synchronized (SUBMISSIONS) {
                    SUBMISSIONS.add(jsonData);
                }
                JSONArray fileIds = jsonData.optJSONObject("feedback_attachment") == null ? new JSONArray()
                        : jsonData.optJSONObject("feedback_attachment").optJSONArray("file_ids");
                for (int i = 0; fileIds != null && i < fileIds.length(); i++) {
                    if (!UPLOADS.containsKey(fileIds.optString(i))) {
                        return new JSONObject().put("err_no", 1).put("err_msg", "file not uploaded: " + fileIds.optString(i)).toString();
                    }
                }
                return new JSONObject().put("err_no", 0).put("err_msg", "ok").toString();
            }
            default:
                return null;
        }
    }

    /** The feedback submissions received. */
    public static List<JSONObject> submissions() {
        synchronized (SUBMISSIONS) {
            return new ArrayList<>(SUBMISSIONS);
        }
    }

    /** Bytes received per uploaded file id. */
    public static Map<String, Integer> uploads() {
        return new ConcurrentHashMap<>(UPLOADS);
    }
}
