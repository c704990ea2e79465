package stubs.server;

import com.qq.e.tan.adn.SdkUrls;
import com.qq.e.tan.config.ConfigManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the ad SDK's hosts (com.qq.e.tan): the config host (answers with the mediation
 * config of data/tan_mediation_config.json, or the file named by configFile), the mediation host's
 * S2S auction (among the request's bidders, with the networks' bids of data/tan_auction.json),
 * the report and reward-callback URLs, and the win/loss/impression notices. "${base}" in the data
 * files becomes this server's URL. install points ConfigManager's config hosts and SdkUrls' base at
 * this server.
 */
public final class AdBackend {
    public static final String CONFIG_PATH = "/tan_sdk/sdk_config/mediation/v2";
    public static final String AUCTION_PATH = "/tan_sdk/auction/v2";
    public static final String REPORT_PATH = "/tan_sdk/sdk_report/";
    public static final String NOTICE_PATH = "/tan_sdk/notice/";

    /** The data file the config request is answered with; tests swap it for an error answer. */
    public static volatile String configFile = "tan_mediation_config.json";

    private static final AtomicInteger AUCTIONS = new AtomicInteger();

    private AdBackend() {
    }

    /**
     * The S2S auction: of the request's bidders that sent a token, the one whose network bids the
     * most in data/tan_auction.json wins, if its bid reaches the request's base price. Its notice
     * URLs name the network and the auction and carry the network's own price and loss macros,
     * which the SDK fills in.
     */
    static String auction(JSONObject request, String base) throws IOException, JSONException {
        JSONObject data = new JSONObject(StubServer.data("tan_auction.json").replace("${base}", base));
        JSONObject bidders = data.getJSONObject("bidders");
        JSONArray adns = request.optJSONArray("adns");
        JSONObject winner = null;
        JSONObject bid = null;
        for (int i = 0; adns != null && i < adns.length(); i++) {
            JSONObject adn = adns.getJSONObject(i);
            JSONObject b = bidders.optJSONObject(String.valueOf(adn.optInt("adnet_id")));
            if (b != null && !adn.optString("token").isEmpty() && b.getLong("ecpm") >= request.optLong("base_price")
                    && (bid == null || b.getLong("ecpm") > bid.getLong("ecpm"))) {
                winner = adn;
                bid = b;
            }
        }
        if (winner == null) {
            return new JSONObject().put("ret", data.getInt("no_bid_ret")).put("msg", "no bid").toString();
        }
        String requestId = "auction-" + AUCTIONS.incrementAndGet();
        JSONObject answer = new JSONObject()
                .put("ret", 0)
                .put("msg", "ok")
                .put("adnet_id", winner.getInt("adnet_id"))
                .put("placement_id", winner.optString("placement_id"))
                .put("ecpm", bid.getLong("ecpm"))
                .put("payload", "bid-" + requestId + "-" + winner.optString("placement_id"))
                .put("request_id", requestId);
        for (String url : new String[] {"nurl", "lurl", "burl"}) {
            answer.put(url, data.getString(url)
                    .replace("{adnet_id}", String.valueOf(winner.getInt("adnet_id")))
                    .replace("{request_id}", requestId)
                    .replace("{price}", bid.getString("price"))
                    .replace("{loss}", bid.getString("loss")));
        }
        return answer.toString();
    }

    public static void install(String base) {
        ConfigManager.configHost = base;
        ConfigManager.testConfigHost = base;
        SdkUrls.defaultBaseUrl = base + "/tan_sdk";
        SdkUrls.testBaseUrl = base + "/tan_sdk";
        SdkUrls.disabledBaseUrl = base + "/disabled";
        SdkUrls.refreshUrls(null);

        StubServer.route(CONFIG_PATH, request ->
                StubServer.Response.json(StubServer.data(configFile).replace("${base}", base)));
        StubServer.route(AUCTION_PATH, request -> {
            try {
                return StubServer.Response.json(auction(new JSONObject(request.bodyText()).getJSONObject("ext_info"), base));
            } catch (Exception e) {
                throw new IOException(e);
            }
        });
        StubServer.route(REPORT_PATH, request -> StubServer.Response.json("{\"code\":0,\"msg\":\"ok\"}"));
        StubServer.route(NOTICE_PATH, request -> StubServer.Response.status(200));
    }
}
