package stubs.server;

import com.tencent.wxa.extendpay.jsapi.JsApiInitPayEnv;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the pay servers of the pay SDK (com.bravirix) and their report host: the H5 pay page
 * (which only offers cancel: no payment is ever taken), product and promotion info from
 * data/pay_products.json, provide (always "not paid"), the eligibility query, the detect request
 * (its tasks probe this server), the report upload and the IP speed test page. install points the
 * pay hosts of the default IDC info at this server. setGarbled makes the CGIs answer a body that is
 * not JSON, as a broken proxy would.
 */
public final class PayBackend {
    public static final int NOT_PAID = 1;
    private static volatile boolean garbled;

    private PayBackend() {
    }

    /** A route whose answer is JSON; org.json's checked exceptions become IOExceptions. */
    private interface JsonRoute {
        Object answer(StubServer.Request request) throws Exception;
    }

    /** While set, every CGI answers 200 with an HTML error page instead of its JSON. */
    public static void setGarbled(boolean garble) {
        garbled = garble;
    }

    private static void json(String path, JsonRoute route) {
        StubServer.route(path, request -> {
            if (garbled) {
                return StubServer.Response.html("<html><body>502 Bad Gateway</body></html>");
            }
            try {
                return StubServer.Response.json(String.valueOf(route.answer(request)));
            } catch (IOException e) {
                throw e;
            } catch (Exception e) {
                throw new IOException(e);
            }
        });
    }

    public static void install(String base) {
        StubServer.route("/h5/pay", request -> StubServer.Response.html(payPage(params(request))));
        json("/cgi-bin/get_product_info.fcg", request -> ok().put("result", new JSONObject().put("product_list",
                select("products", params(request).get("productid")))));
        json("/cgi-bin/introprice.fcg", request ->
                ok().put("promotion_list", select("promotions", params(request).get("productid"))));
        json("/cgi-bin/provide.fcg", request -> new JSONObject().put("ret", NOT_PAID).put("msg", "not paid"));
        json("/cgi-bin/iap_query.fcg", request -> {
            JSONArray list = new JSONArray();
            String ids = params(request).get("productid");
            for (String id : ids == null ? new String[0] : ids.split(",")) {
                list.put(new JSONObject().put("productid", id).put("eligible", false));
            }
            return ok().put("eligibility", list);
        });
        json("/cgi-bin/overseas_detect.fcg", request -> ok().put("tasks", detectTasks(base)));
        json("/cgi-bin/log_data.fcg", request -> ok());
        StubServer.route("/http_monitor.html", request -> StubServer.Response.html("<html><body>ok</body></html>"));
        JsApiInitPayEnv.setDefaultIdcInfo(idcInfo(base));
    }

    /** IDC info whose every env points at base (domains and the one IP entry). */
    public static String idcInfo(String base) {
        String entry = "{\"k_domain\":\"" + base + "\",\"k_domain_hb\":\"" + base + "\",\"k_ip_list\":[\""
                + base.replaceFirst("^https?://", "") + "\"]}";
        return "{\"release\":" + entry + ",\"sandbox\":" + entry + ",\"dev\":" + entry + "}";
    }

    /** The detect tasks: this server's host, asked over a socket for the speed test page, expecting 200. */
    private static JSONArray detectTasks(String base) throws Exception {
        JSONArray tasks = new JSONArray();
        tasks.put(new JSONObject().put("task_id", "1").put("url", base + "/http_monitor.html")
                .put("contents", "GET /http_monitor.html HTTP/1.0\r\n\r\n").put("response", "200"));
        return tasks;
    }

    private static JSONObject ok() throws Exception {
        return new JSONObject().put("ret", 0).put("msg", "");
    }

    private static JSONArray select(String list, String ids) throws Exception {
        List<String> wanted = ids == null ? List.of() : Arrays.asList(ids.split(","));
        JSONArray all = new JSONObject(StubServer.data("pay_products.json")).getJSONArray(list);
        JSONArray out = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            if (wanted.contains(all.getJSONObject(i).getString("productId"))) {
                out.put(all.getJSONObject(i));
            }
        }
        return out;
    }

    /** The form body and the query, decoded. */
    static Map<String, String> params(StubServer.Request request) {
        Map<String, String> map = new HashMap<>();
        String text = (request.query == null ? "" : request.query) + "&" + request.bodyText();
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    /** Its Cancel link ends the page through the alert bridge, which the page honours on every channel. */
    private static String payPage(Map<String, String> p) {
        String product = p.getOrDefault("product_id", "");
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Pay</title></head><body>"
                + "<h3>Stand-in pay page</h3>"
                + "<p>Product: " + product.replaceAll("[<>&\"]", "") + "</p>"
                + "<p>No payment is taken here.</p>"
                + "<a id=\"cancel\" href=\"#\" data-bridge='{\"action\":\"close\",\"retCode\":1}'"
                + " onclick=\"alert(this.dataset.bridge);return false\">Cancel</a>"
                + "</body></html>";
    }
}
