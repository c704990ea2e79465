package stubs.server;

import com.qq.e.tan.adn.SdkUrls;
import com.qq.e.tan.config.ConfigManager;

import org.json.JSONObject;

import java.io.IOException;

/**
 * Stand-in for the ad SDK's hosts (com.qq.e.tan): the config host (answers with the mediation
 * config of data/tan_mediation_config.json, or the file named by configFile), the mediation host's
 * S2S auction (the answer of data/tan_auction.json for the request's mediation id, else "default"),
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

    private AdBackend() {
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
                JSONObject answers = new JSONObject(StubServer.data("tan_auction.json").replace("${base}", base));
                String mediationId = new JSONObject(request.bodyText()).optJSONObject("ext_info").optString("mediation_id");
                JSONObject answer = answers.optJSONObject(mediationId);
                return StubServer.Response.json(String.valueOf(answer != null ? answer : answers.getJSONObject("default")));
            } catch (Exception e) {
                throw new IOException(e);
            }
        });
        StubServer.route(REPORT_PATH, request -> StubServer.Response.json("{\"code\":0,\"msg\":\"ok\"}"));
        StubServer.route(NOTICE_PATH, request -> StubServer.Response.status(200));
    }
}
