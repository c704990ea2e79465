package stubs.server;

import com.tencent.minigame.wrapper.extendcommon.report.OfflineReportUtil;
import com.tencent.minigame.wrapper.extendcommon.switcher.MiniGameSwitchClient;

import org.json.JSONObject;

/**
 * The SDK facade's backend (the start part): the mini-game feature switch CGI, answering the switch on for every key
 * (it can be turned off with {@link #setSwitchEnabled(boolean)}), and the extend SDK's offline reports, which go to
 * the report path that RuntimeBackend answers.
 */
public final class StartBackend {
    public static final String SWITCH_PATH = "/cgi-bin/univgamecommapi/checksdkswitch";

    private static volatile boolean switchEnabled = true;

    private StartBackend() {
    }

    public static void install(String base) {
        MiniGameSwitchClient.setSwitchHost(base);
        OfflineReportUtil.setReportHost(base);
        StubServer.route(SWITCH_PATH, request -> {
            JSONObject body = new JSONObject();
            try {
                body.put("errcode", 0).put("is_enabled", switchEnabled).put("min_request_interval_minutes", 30);
            } catch (org.json.JSONException e) {
                throw new IllegalStateException(e);
            }
            return StubServer.Response.json(body.toString());
        });
    }

    public static void setSwitchEnabled(boolean enabled) {
        switchEnabled = enabled;
    }
}
