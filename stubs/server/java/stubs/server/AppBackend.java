package stubs.server;

import com.tencent.wagameglobal.net.WxCgiBasePostRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * Stand-in for the app's CGI host (net/WxCgiBasePostRequest.host): checkupdate, getuserrole and
 * getwxaglist, answered from stubs/server/data/app_games.json and from the request. A session
 * (oauth_sid) the data file doesn't list is refused with errcode 40001. Also serves the game icons
 * the data file names (/static/icon/...png, a plain coloured square) and the update package the data file offers (a
 * small placeholder archive made at start).
 */
public final class AppBackend {
    static final String DATA = "app_games.json";
    private static final String CGI = "/cgi-bin/gamewxag4univwap/";
    /**
     * Null until install runs; after that every download returns these same bytes.
     */
    private static byte[] updatePackage;

    private AppBackend() {
    }

    public static void install(String base) {
        StubServer.route(CGI + "checkupdate", r -> checkUpdate(base, r));
        StubServer.route(CGI + "getuserrole", AppBackend::getUserRole);
        StubServer.route(CGI + "getwxaglist", r -> getGameList(base, r));
        StubServer.route("/static/icon/", AppBackend::icon);
        // Built before the /static/app/ route is registered, so that route never sees a null
        // package.
        updatePackage = placeholderPackage();
        StubServer.route("/static/app/", AppBackend::updatePackage);
        WxCgiBasePostRequest.host = base;
    }

    private static JSONObject data() throws IOException {
        try {
            return new JSONObject(StubServer.data(DATA));
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private static StubServer.Response ok(JSONObject payload) throws JSONException {
        return StubServer.Response.json(new JSONObject().put("errcode", 0).put("errmsg", "ok").put("data", payload).toString());
    }

    private static StubServer.Response error(int code, String msg) throws JSONException {
        return StubServer.Response.json(new JSONObject().put("errcode", code).put("errmsg", msg).toString());
    }

    private static JSONObject body(StubServer.Request r) throws JSONException {
        String text = r.bodyText().trim();
        // A blank or whitespace-only body counts as an empty object, so the opt* lookups fall back
        // to their defaults instead of failing to parse.
        return text.isEmpty() ? new JSONObject() : new JSONObject(text);
    }

    /**
     * Returns the decoded value of the first pair whose name matches, or "" when there is no query
     * or no match; URLDecoder also turns '+' into a space, so "oauth_sid=a+b" gives "a b".
     */
    private static String query(StubServer.Request r, String name) {
        if (r.query == null) {
            return "";
        }
        for (String pair : r.query.split("&")) {
            int eq = pair.indexOf('=');
            // eq > 0 skips pairs that have no '=' and pairs with an empty name.
            if (eq > 0 && pair.substring(0, eq).equals(name)) {
                return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            }
        }
        return "";
    }

    /** A newer build is offered when the data file's version is above the one the client sends. */
    private static StubServer.Response checkUpdate(String base, StubServer.Request r) throws IOException {
        try {
            JSONObject update = data().getJSONObject("update");
            int latest = update.getInt("version");
            // A client that sends no version counts as 0; with latest 5, a client at 4 gets need
            // true and one at 5 gets false.
            boolean need = body(r).optInt("version", 0) < latest;
            return ok(new JSONObject()
                    .put("need_update", need)
                    .put("url", need ? absolute(base, update.optString("url")) : "")
                    .put("version", latest)
                    .put("version_str", update.optString("version_str"))
                    .put("force_update", need && update.optBoolean("force_update")));
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private static StubServer.Response getUserRole(StubServer.Request r) throws IOException {
        try {
            JSONObject sessions = data().getJSONObject("sessions");
            String sid = query(r, "oauth_sid");
            // Only the key's presence is checked; the role is the integer stored under that key.
            if (!sessions.has(sid)) {
                return error(40001, "invalid oauth_sid");
            }
            return ok(new JSONObject().put("role_type", sessions.getInt(sid)));
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    /** One page of the data file's games, from the request's params.offset and params.limit. */
    private static StubServer.Response getGameList(String base, StubServer.Request r) throws IOException {
        try {
            JSONObject data = data();
            if (!data.getJSONObject("sessions").has(query(r, "oauth_sid"))) {
                return error(40001, "invalid oauth_sid");
            }
            JSONObject params = body(r).optJSONObject("params");
            // Negative offsets and limits are clamped to 0, and a limit of 0 gives an empty page.
            int offset = params == null ? 0 : Math.max(0, params.optInt("offset", 0));
            int limit = params == null ? 20 : Math.max(0, params.optInt("limit", 20));
            JSONArray games = data.getJSONArray("games");
            // With 45 games, offset 40 and limit 20, end is 45: the page holds games 40 to 44,
            // has_next is false and next_offset is 45. An offset past the end leaves the page
            // empty and sets next_offset to the total.
            int end = Math.min(games.length(), offset + limit);
            JSONArray page = new JSONArray();
            for (int i = offset; i < end; i++) {
                // Works on a copy, so rewriting icon_url leaves the data file's entry unchanged.
                JSONObject game = new JSONObject(games.getJSONObject(i).toString());
                game.put("icon_url", absolute(base, game.optString("icon_url")));
                page.put(game);
            }
            return ok(new JSONObject()
                    .put("app_list", page)
                    .put("has_next", end < games.length())
                    .put("next_offset", end)
                    .put("total", games.length()));
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private static String absolute(String base, String url) {
        // Only root-relative paths get the base prefix, for example "/static/icon/a.png" becomes
        // base + "/static/icon/a.png". Full URLs pass through unchanged.
        return url.startsWith("/") ? base + url : url;
    }

    private static StubServer.Response icon(StubServer.Request r) throws IOException {
        BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        // ORing in 0x40 and masking the hash with 0xBF keeps each channel between 0x40 and 0xFF. A
        // hash that masks to 0 gives 0x404040, and a given path always gets the same colour.
        int rgb = 0x404040 | (r.path.hashCode() & 0xBFBFBF);
        for (int y = 0; y < 48; y++) {
            for (int x = 0; x < 48; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return new StubServer.Response(200, "image/png", out.toByteArray());
    }

    /** The file at the data file's update url, or 404 for another path. */
    private static StubServer.Response updatePackage(StubServer.Request r) throws IOException {
        try {
            // The whole request path is compared with the data file's url, so that url must be a
            // root-relative path; checkUpdate hands the client the same url with the base
            // prefixed.
            if (!r.path.equals(data().getJSONObject("update").optString("url"))) {
                return StubServer.Response.status(404);
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        return new StubServer.Response(200, "application/vnd.android.package-archive", updatePackage);
    }

    /** A small zip archive (the form of an APK) holding one text entry that says what it stands in for. */
    private static byte[] placeholderPackage() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The archive's closing records are written only when the stream closes, so the bytes are
        // read after the try block ends.
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("placeholder.txt"));
            zip.write("Stand-in for the app's update package.\n".getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }
}
