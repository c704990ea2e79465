/*
 * Turns game-list JSON responses into model objects: parseHomePage builds a full GameListResponse,
 * while parseGameList extracts only the paged game list. Both first unwrap an optional "data"
 * field, then read snake_case keys through opt* calls, so a missing key yields a default instead
 * of an error. Arrays of objects go through parseArray, which drops and logs any element that
 * fails to map. Malformed top-level JSON, or a "data" value that is not valid object JSON, throws
 * JSONException to the caller.
 */
package com.tencent.wagameglobal.extendGameList.data.parser

import android.util.Log
import com.tencent.wagameglobal.extendGameList.data.model.BannerItem
import com.tencent.wagameglobal.extendGameList.data.model.GameItem
import com.tencent.wagameglobal.extendGameList.data.model.GameListResponse
import com.tencent.wagameglobal.extendGameList.data.model.GameListUIConfig
import com.tencent.wagameglobal.extendGameList.data.model.GameTag
import com.tencent.wagameglobal.extendGameList.data.model.PagedResult
import com.tencent.wagameglobal.extendGameList.data.model.PreloadConf
import com.tencent.wagameglobal.extendGameList.data.model.UiStyleItem
import org.json.JSONArray
import org.json.JSONObject

/**
 * Log tag used by parseArray when it skips an array element.
 */
private const val TAG = "GameListPayloadParser"

// ─── 解析器 ───────────────────────────────────────────────────────────────────

/**
 * 游戏列表 JSON payload 解析器。
 *
 * 职责：
 * - [parseHomePage]：解析首页接口，完整映射 [GameListResponse]（含 UIConfig、Banner、Recent、Page）
 * - [parseGameList]：解析分页接口，仅提取 [PagedResult]
 *
 * 字段规范：接口约定 snake_case，解析层统一映射为 camelCase。缺失字段使用安全默认值。
 */
object GameListPayloadParser {

    /**
     * 解析首页接口，返回完整的 [GameListResponse]。
     *
     * JSON 路径：
     * ```
     * response.data.ui_config.*
     * response.data.banner_list[]
     * response.data.recent_list[]
     * response.data.game_list[]
     * response.data.total_count
     * response.data.has_more
     * response.data.preload_conf.*
     * ```
     */
    fun parseHomePage(json: String): GameListResponse {
        val root = JSONObject(json)
        // If "data" holds a nested object, optString returns its JSON text, which is parsed again
        // here; a JSON string holding object text is parsed the same way. When the key is absent
        // the root itself is read as the payload.
        val data = root.optString("data").takeIf { it.isNotEmpty() }
            ?.let { JSONObject(it) } ?: root

        // A missing ui_config still yields a full config built from defaults, so callers never get
        // null here.
        val uiConfig = parseConfig(data.optJSONObject("ui_config"))
        val bannerList = parseArray(data.optJSONArray("banner_list")) { parseBanner(it) }
        val recentList = parseArray(data.optJSONArray("recent_list")) { parseGame(it) }
        val gameList = parseArray(data.optJSONArray("game_list")) { parseGame(it) }
        val hasMore = data.optBoolean("has_more", false)
        val totalCount = data.optInt("total_count", 0)
        // The page fields are read from the same object as the sections above, mirroring
        // parsePagedGames.
        val game = PagedResult(list = gameList, totalCount = totalCount, hasMore = hasMore)
        // Unlike ui_config, an absent preload_conf yields null rather than a default object.
        val preloadConf = parsePreloadConf(data.optJSONObject("preload_conf"))

        return GameListResponse(
            config = uiConfig,
            banners = bannerList,
            recentGames = recentList,
            games = game,
            preloadConf = preloadConf
        )
    }

    private fun parsePreloadConf(obj: JSONObject?): PreloadConf? {
        if (obj == null) return null
        return PreloadConf(
            enable = obj.optBoolean("enable", false),
            preloadAttrList = parseStringArray(obj.optJSONArray("preload_attr_list")),
            predownloadCodeList = parseStringArray(obj.optJSONArray("predownload_code_list")),
            preloadGameEnv = obj.optBoolean("preload_game_env", false),
            checkIntervalSec = obj.optInt("check_interval", 0)
        )
    }

    private fun parseStringArray(arr: JSONArray?): List<String> {
        if (arr == null) return emptyList()
        val out = mutableListOf<String>()
        for (i in 0 until arr.length()) {
            // Entries whose text is empty are dropped, so the result can be shorter than the
            // source array.
            val s = arr.optString(i, "")
            if (s.isNotEmpty()) out.add(s)
        }
        return out
    }

    /**
     * 解析分页接口，返回 [PagedResult]。
     *
     * JSON 路径：`response.data`（含 game_list / total_count / has_more）
     */
    fun parseGameList(json: String): PagedResult<GameItem> {
        val root = JSONObject(json)
        // Same unwrapping as parseHomePage, so both endpoints accept a "data" value given as an
        // object or as a string.
        val data = root.optString("data").takeIf { it.isNotEmpty() }
            ?.let { JSONObject(it) } ?: root
        return parsePagedGames(data)
    }

    // ─── 私有工具 ──────────────────────────────────────────────────────────────

    private fun parseConfig(obj: JSONObject?): GameListUIConfig {
        if (obj == null) return GameListUIConfig()
        // Each section passes its own fallback colors, so a partial ui_config keeps the remaining
        // sections styled.
        return GameListUIConfig(
            title = parseStyleItem(obj.optJSONObject("title"), defaultFontColor = "#653188"),
            playButton = parseStyleItem(obj.optJSONObject("play_button"), defaultColor = "#FFFFFF", defaultFontColor = "#67308B"),
            bannerTitle = parseStyleItem(obj.optJSONObject("banner_title"), defaultColor = "#FFFFFF"),
            bannerText = parseStyleItem(obj.optJSONObject("banner_text"), defaultColor = "#CCFFFFFF"),
            recentSection = parseStyleItem(obj.optJSONObject("recent_section"), defaultColor = "#67308B"),
            gamesSection = parseStyleItem(obj.optJSONObject("games_section"), defaultColor = "#67308B"),
            recentCard = parseStyleItem(obj.optJSONObject("recent_card"), defaultColor = "#F5F0FA", defaultFontColor = "#67308B"),
            gameCard = parseStyleItem(obj.optJSONObject("game_card"), defaultColor = "#FFFFFF", defaultFontColor = "#67308B"),
            tag = parseStyleItem(obj.optJSONObject("tag"), defaultColor = "#EB008B")
        )
    }

    /**
     * 解析单个 ui_config 样式项，字段缺失或为空时使用传入的默认值。
     */
    private fun parseStyleItem(
        obj: JSONObject?,
        defaultText: String = "",
        defaultColor: String = "",
        defaultFontColor: String = ""
    ): UiStyleItem {
        // An absent style object takes every field from the supplied defaults.
        if (obj == null) {
            return UiStyleItem(
                text = defaultText,
                color = defaultColor,
                fontColor = defaultFontColor
            )
        }
        // optString only falls back when the key is missing, and ifEmpty also covers a present but
        // empty value: for tag, {"color":""} still yields "#EB008B".
        return UiStyleItem(
            text = obj.optString("text", defaultText).ifEmpty { defaultText },
            color = obj.optString("color", defaultColor).ifEmpty { defaultColor },
            fontColor = obj.optString("font_color", defaultFontColor).ifEmpty { defaultFontColor }
        )
    }

    private fun parseBanner(obj: JSONObject): BannerItem {
        val gameObj = obj.optJSONObject("game_info")
        // Without game_info the banner is still kept, holding a placeholder game with empty
        // fields.
        val game = if (gameObj != null) parseGame(gameObj)
        else GameItem(appId = "", name = "", iconUrl = "", coverUrl = "", description = null)
        return BannerItem(
            gameInfo = game,
            title = obj.optString("title", ""),
            description = obj.optString("text").takeIf { it.isNotEmpty() },
            bannerImageUrl = obj.optString("banner_image", ""),
        )
    }

    private fun parseGame(obj: JSONObject): GameItem {
        val tagObj = obj.optJSONObject("tag")
        val tag = tagObj?.let {
            // Tag types 1, 2 and 3 map to NEW, HOT and TREND. A missing tag object, a missing type
            // (read as 0) or any other number gives no tag.
            when (it.optInt("type", 0)) {
                1 -> GameTag.NEW
                2 -> GameTag.HOT
                3 -> GameTag.TREND
                else -> null
            }
        }
        return GameItem(
            appId = obj.optString("appid", ""),
            name = obj.optString("name", ""),
            iconUrl = obj.optString("icon_url", ""),
            coverUrl = obj.optString("cover_url", ""),
            description = obj.optString("description").takeIf { it.isNotEmpty() },
            tag = tag
        )
    }

    /**
     * Shared by parseGameList. A missing game_list gives an empty list, a missing total_count
     * gives 0 and a missing has_more gives false.
     */
    private fun parsePagedGames(obj: JSONObject): PagedResult<GameItem> {
        val items = parseArray(obj.optJSONArray("game_list")) { parseGame(it) }
        val total = obj.optInt("total_count", 0)
        val hasMore = obj.optBoolean("has_more", false)
        return PagedResult(list = items, totalCount = total, hasMore = hasMore)
    }

    /**
     * Maps an array of objects and skips failing elements without stopping. For [obj, 5, obj],
     * getJSONObject throws on 5, so two items are returned in their original order.
     */
    private fun <T> parseArray(arr: JSONArray?, mapper: (JSONObject) -> T): List<T> {
        if (arr == null) return emptyList()
        val list = mutableListOf<T>()
        for (i in 0 until arr.length()) {
            // The try also catches exceptions thrown by the mapper, so a single bad entry cannot
            // fail the whole page.
            try {
                list.add(mapper(arr.getJSONObject(i)))
            } catch (e: Exception) {
                Log.w(TAG, "parseArray: skip item[$i]", e)
            }
        }
        return list
    }
}
