package com.tencent.wagameglobal

import android.content.Context
import android.util.Log
import com.tencent.wagameglobal.autotest.AutoTestResultExporter
import java.io.File
import org.json.JSONObject

/**
 * 自动化测试配置：由测试机在 {Android/data/.../files}/autotest/config.json 放置，
 * 形如 {"appid": "wx...", "auto_start_game": true, "game_env": 0}。
 * 没有该文件时不处于测试状态。
 */
object AutoTestUtil {
    private const val TAG = "wxMiniGame.AutoTestUtil"
    private const val CONFIG_FILE = "config.json"

    private var testing = false
    private var appId: String? = null
    private var autoStartGame = false
    private var gameEnv = 0

    /**
     * Reads the config again on every call, so a file placed or removed between runs takes effect
     * at the next login.
     */
    fun setup(context: Context) {
        val file = File(AutoTestResultExporter.getExportDir(context), CONFIG_FILE)
        testing = false
        if (!file.exists()) return
        try {
            val json = JSONObject(file.readText())
            appId = json.optString("appid").ifEmpty { null }
            autoStartGame = json.optBoolean("auto_start_game", false)
            gameEnv = json.optInt("game_env", 0)
            testing = true
            Log.i(TAG, "setup appId=$appId, autoStartGame=$autoStartGame, gameEnv=$gameEnv")
        } catch (e: Exception) {
            Log.e(TAG, "setup config error ${e.message}")
        }
    }

    fun isTesting(): Boolean = testing

    fun getAppId(): String? = appId

    fun getAutoStartGame(): Boolean = autoStartGame

    fun getGameEnv(): Int = gameEnv
}
