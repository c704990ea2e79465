/*
 * Registers handlers on the shared StubServer for a data-operation path, a CDN upload and download
 * pair, the ilinkapp prefix and two report paths, then points four client classes at the given
 * base URL. Uploads sit in a synchronized map keyed by the filekey query parameter (default
 * "file"), so a repeated key replaces the earlier bytes, and are served back by key or as 404. A
 * data-operation body is read as protobuf fields 2 and 3. Its req_path is tried first with
 * FeedbackBackend, then GameListBackend, and only then looked up in runtime_operatewxdata.json. A
 * missing entry gives status -1 and a JSON parse error gives -2.
 */
package stubs.server;

import com.tencent.ilink.IlinkContext;
import com.tencent.luggage.wxa.input.FieldReader;
import com.tencent.luggage.wxa.oi.OperateWxDataServiceImpl;
import com.tencent.luggage.wxa.output.FieldWriter;
import com.tencent.luggage.wxa.protobuf.ByteArrayBody;
import com.tencent.luggage.wxa.standalone_open_runtime.report.OfflineReportUtil;
import com.tencent.mm.plugin.appbrand.profile.KvReporter;

import org.json.JSONObject;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The runtime side's backend (the game runtime's CGI server and report hosts):
 * <ul>
 * <li>/cgi-bin/mmbiz-bin/js-operatewxdata: the data-operation CGI, protobuf in and out (request: 2 appId, 3 JSON
 * body, 4 sessionId; answer: 1 status {1 errCode, 2 errMsg}, 2 JSON text). The JSON answer carries the entry of
 * runtime_operatewxdata.json for the request's req_path as the text field "data"; an unknown req_path gets errCode
 * -1;</li>
 * <li>/ilink/c2cupload: the ilink CDN upload; the file is kept (see {@link #uploads()}) and served at
 * /ilink/cdn/&lt;filekey&gt;;</li>
 * <li>/ilink/ilinkapp/...: the TDI CGIs (guest login transfer, univ login transfer) answer a success status;</li>
 * <li>/cgi-bin/univgamecommapi/sdkdatareport: the offline report rows (JSON);</li>
 * <li>/stub/kvreport: the runtime's KV report rows ("id,content").</li>
 * </ul>
 */
public final class RuntimeBackend {
    public static final String OPERATE_WX_DATA = "/cgi-bin/mmbiz-bin/js-operatewxdata";
    public static final String REPORT_PATH = "/cgi-bin/univgamecommapi/sdkdatareport";
    public static final String KV_REPORT_PATH = "/stub/kvreport";
    public static final String CDN_UPLOAD = "/ilink/c2cupload";
    public static final String CDN_FILES = "/ilink/cdn/";

    private static final Map<String, byte[]> UPLOADS = new LinkedHashMap<>();

    private RuntimeBackend() {
    }

    public static void install(String base) {
        StubServer.route(OPERATE_WX_DATA, RuntimeBackend::operateWxData);
        StubServer.route(CDN_UPLOAD, RuntimeBackend::upload);
        StubServer.route(CDN_FILES, request -> {
            byte[] file;
            synchronized (UPLOADS) {
                file = UPLOADS.get(request.path.substring(CDN_FILES.length()));
            }
            return file == null ? StubServer.Response.status(404)
                    : new StubServer.Response(200, "application/octet-stream", file);
        });
        StubServer.route("/ilink/ilinkapp/", request -> protobuf(status(0, "ok")));
        StubServer.route(REPORT_PATH, request -> StubServer.Response.json("{\"errcode\":0,\"errmsg\":\"ok\"}"));
        StubServer.route(KV_REPORT_PATH, request -> StubServer.Response.json("{\"errcode\":0}"));

        OperateWxDataServiceImpl.setServerBase(base);
        IlinkContext.setServerBase(base);
        OfflineReportUtil.setReportHost(base);
        KvReporter.setServerBase(base);
    }

    /** The files uploaded to the CDN by file key. */
    public static Map<String, byte[]> uploads() {
        synchronized (UPLOADS) {
            return new LinkedHashMap<>(UPLOADS);
        }
    }

    private static StubServer.Response upload(StubServer.Request request) throws IOException {
        Map<String, String> query = query(request.query);
        String key = query.getOrDefault("filekey", "file");
        synchronized (UPLOADS) {
            UPLOADS.put(key, request.body);
        }
        String url = StubServer.baseUrl() + CDN_FILES + key;
        return StubServer.Response.json(new JSONObject(Map.of("errCode", 0, "fileUrl", url, "thumbUrl", "")).toString());
    }

    private static StubServer.Response operateWxData(StubServer.Request request) throws IOException {
        String appId = null;
        String body = null;
        FieldReader reader = new FieldReader(request.body, null);
        for (int n = reader.nextFieldNumber(); n > 0; n = reader.nextFieldNumber()) {
            if (n == 2) {
                appId = reader.readString(n);
            } else if (n == 3) {
                body = reader.readBytes(n).toStringUtf8();
            } else {
                reader.skipField();
            }
        }
        try {
            JSONObject req = new JSONObject(body == null ? "{}" : body);
            JSONObject data = req.optJSONObject("data");
            String reqPath = data == null ? "" : data.optString("req_path");
            String gamePageAnswer = FeedbackBackend.answerTransfer(reqPath,
                    data == null || data.optJSONObject("json_data") == null ? new JSONObject() : data.optJSONObject("json_data"));
            if (gamePageAnswer == null) {
                gamePageAnswer = GameListBackend.answerTransfer(reqPath,
                        data == null || data.optJSONObject("json_data") == null ? new JSONObject() : data.optJSONObject("json_data"));
            }
            if (gamePageAnswer != null) {
                FieldWriter writer = new FieldWriter();
                writeStatus(writer, 0, "ok");
                writer.writeBytes(2, new ByteArrayBody(gamePageAnswer.getBytes(StandardCharsets.UTF_8)));
                return new StubServer.Response(200, "application/octet-stream", writer.toByteArray());
            }
            JSONObject entries = new JSONObject(StubServer.data("runtime_operatewxdata.json"));
            JSONObject entry = entries.optJSONObject(reqPath);
            if (entry == null) {
                return protobuf(status(-1, "unknown req_path " + reqPath));
            }
            JSONObject answer = new JSONObject();
            answer.put("errcode", 0);
            answer.put("api_name", req.optString("api_name"));
            answer.put("req_path", reqPath);
            answer.put("appid", appId == null ? "" : appId);
            answer.put("json_data", data == null ? JSONObject.NULL : data.opt("json_data"));
            answer.put("data", entry.toString());
            FieldWriter writer = new FieldWriter();
            writeStatus(writer, 0, "ok");
            writer.writeBytes(2, new ByteArrayBody(answer.toString().getBytes(StandardCharsets.UTF_8)));
            return new StubServer.Response(200, "application/octet-stream", writer.toByteArray());
        } catch (org.json.JSONException e) {
            return protobuf(status(-2, "bad request " + e.getMessage()));
        }
    }

    private static FieldWriter status(int errCode, String errMsg) throws IOException {
        FieldWriter writer = new FieldWriter();
        writeStatus(writer, errCode, errMsg);
        return writer;
    }

    private static void writeStatus(FieldWriter writer, int errCode, String errMsg) throws IOException {
        FieldWriter status = new FieldWriter();
        status.writeInt(1, errCode);
        status.writeString(2, errMsg);
        byte[] bytes = status.toByteArray();
        writer.writeBytes(1, new ByteArrayBody(bytes));
    }

    private static StubServer.Response protobuf(FieldWriter writer) {
        return new StubServer.Response(200, "application/octet-stream", writer.toByteArray());
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    /** The report rows that reached path (request bodies as text). */
    public static List<String> reportsAt(String path) {
        List<String> rows = new java.util.ArrayList<>();
        for (StubServer.Request r : StubServer.requests()) {
            if (r.path.equals(path)) {
                rows.add(r.bodyText());
            }
        }
        return rows;
    }
}
