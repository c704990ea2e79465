package stubs.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * Stand-in for the game list's backend (extendGameList): the runtime's game data transfer (webapi_univ_game_transfer,
 * req_path univ_game_page) with sub_path get_home_page (ui config, banners, recent games and the first page of games)
 * and get_game_list (page n of the games), answered from game_list.json (or the data file set by {@link #useData});
 * the request's real_req gives page and page_size. {@link #answerTransfer} is called by the js-operatewxdata route.
 */
public final class GameListBackend {
    public static final String DATA_FILE = "game_list.json";
    public static final String EMPTY_DATA_FILE = "game_list_empty.json";

    private static volatile String dataFile = DATA_FILE;
    private static volatile boolean failing;

    private GameListBackend() {
    }

    public static void install(String base) {
        useData(DATA_FILE);
        setFailing(false);
    }

    /** Answers from this data file of stubs/server/data from now on. */
    public static void useData(String file) {
        dataFile = file;
    }

    /** While set, the game list's transfers fail with a server error. */
    public static void setFailing(boolean fail) {
        failing = fail;
    }

    /** The answer to a game list transfer, or null for another req_path / sub_path. */
    public static String answerTransfer(String reqPath, JSONObject jsonData) throws IOException, JSONException {
        if (!"univ_game_page".equals(reqPath)) {
            return null;
        }
        String subPath = jsonData.optString("sub_path");
        if (!"get_home_page".equals(subPath) && !"get_game_list".equals(subPath)) {
            return null;
        }
        if (failing) {
            throw new IOException("game list backend unavailable");
        }
        JSONObject realReq = jsonData.optJSONObject("real_req") == null ? new JSONObject() : jsonData.optJSONObject("real_req");
        JSONObject file = new JSONObject(StubServer.data(dataFile));
        int pageSize = Math.max(1, realReq.optInt("page_size", 20));
        int page = "get_home_page".equals(subPath) ? 1 : Math.max(1, realReq.optInt("page", 1));
        JSONArray games = file.optJSONArray("games") == null ? new JSONArray() : file.optJSONArray("games");

        JSONObject data = "get_home_page".equals(subPath) && file.optJSONObject("home_page") != null
                ? new JSONObject(file.optJSONObject("home_page").toString()) : new JSONObject();
        JSONArray pageGames = new JSONArray();
        int from = (page - 1) * pageSize;
        for (int i = from; i < Math.min(games.length(), from + pageSize); i++) {
            pageGames.put(games.get(i));
        }
        data.put("game_list", pageGames);
        data.put("total_count", games.length());
        data.put("has_more", from + pageSize < games.length());
        return new JSONObject().put("errcode", 0).put("data", data).toString();
    }
}
