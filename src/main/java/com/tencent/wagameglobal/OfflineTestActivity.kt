/*
 * Test screen that lists offline-capable mini games and launches them through the SDK bridge.
 * onCreate builds the views first, then fills the list from a fixed appId-to-game map filtered by
 * the appIds read from OffLineAppids under filesDir. It also registers a connectivity receiver
 * that onDestroy unregisters. While the login switch is on, each broadcast reporting a connected
 * network runs checkAndLogin with the auth_code extra, and a successful launch turns the switch
 * off. UI changes made from SDK callbacks are posted to the main looper through handler.
 */
package com.tencent.wagameglobal

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.tencent.minigame.wrapper.extendcommon.CheckAndLoginListener
import com.tencent.minigame.wrapper.extendcommon.GetAuthCodeCallback
import com.tencent.minigame.wrapper.extendcommon.LaunchGameListener
import com.tencent.minigame.wrapper.extendcommon.LaunchGameResult
import com.tencent.minigame.wrapper.extendcommon.MiniGameOfflineDataCallback
import com.tencent.wagameglobal.adapter.GameListAdapter
import com.tencent.wagameglobal.bridge.SdkServiceManager
import com.tencent.wagameglobal.net.model.MiniGameBean
import com.tencent.wagameglobal.shared.R
import com.tencent.wagameglobal.view.WeSwitch

import java.io.BufferedReader
import java.io.File
import java.io.FileReader

import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

class OfflineTestActivity : AppCompatActivity() {

    companion object {
        private const val TAG = "OfflineTestActivity"
    }

    /**
     * Bound to mainLooper; every Toast and every list visibility change made from a callback is
     * posted here.
     */
    private val handler by lazy { Handler(mainLooper) }
    private val rvGameList by lazy {
        findViewById<RecyclerView>(R.id.rvOfflineGameList)
    }
    private val loginSwitch by lazy { findViewById<WeSwitch>(R.id.loginStatusSwitch) }
    private val tvEmptyIp by lazy {
        findViewById<TextView>(R.id.tvEmptyTip)
    }
    /**
     * Falls back to "" when the extra is missing. The same value is returned as the auth code for
     * both launch and login, and it is saved through SpUtil after a successful login.
     */
    private val loginAccount by lazy {
        intent.getStringExtra("auth_code") ?: ""
    }
    /**
     * Assigned in initRecyclerView, which runs inside initView. onCreate therefore has to call
     * initView before initData, or updateGameList would touch an uninitialized adapter.
     */
    private lateinit var gameListAdapter: GameListAdapter

    /**
     * Mirrors the login switch state and is read only by onNetworkConnected.
     */
    private var jumpLogin: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_offline_test)
        initView()
        initData()
        @Suppress("DEPRECATION")
        registerReceiver(networkReceiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(networkReceiver)
    }

    /**
     * Kept as a property so the same instance is passed to both registerReceiver and
     * unregisterReceiver.
     */
    private val networkReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent?.action == ConnectivityManager.CONNECTIVITY_ACTION) {
                val manager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                val activeNetwork = manager.activeNetworkInfo
                // activeNetworkInfo is null when there is no default network; only a connected
                // state leads to a login attempt, and disconnects are ignored.
                if (activeNetwork != null && activeNetwork.isConnected) {
                    // 网络可用，调用登录接口
                    onNetworkConnected()
                }
            }
        }
    }

    private fun onNetworkConnected() {
        if (jumpLogin) {
            ilinkAuth()
        }
    }

    /**
     * Only games present both in this map and in the file are shown. For example, file content
     * "wx5084617d999b7505,abc" yields one Pool City item, because mapNotNull drops the unknown
     * "abc".
     */
    private fun initData() {
        val allGameMap = mutableMapOf<String, MiniGameBean>()
        allGameMap["wx5dd5169112a9b719"] = MiniGameBean(
            appId = "wx5dd5169112a9b719",
            appName = "Morph Runner",
            iconUrl = "http://mmbiz.qpic.cn/sz_mmbiz_png/AI5MEVypiaeyEjhUOwr8Humy0VghK2Ug7QrxBmsaFlTkHhy0Cm5O8YrvXzC2JSwia7D69R1CocwXzcuGQb09ib6iaw/640?wx_fmt=png&wxfrom=200"
        )
        allGameMap["wxe069fede25472764"] = MiniGameBean(
            appId = "wxe069fede25472764",
            appName = "Merge Sticks",
            iconUrl = "http://mmbiz.qpic.cn/sz_mmbiz_png/YFgQkrb3Lhpcz77ickpaNWPms50gsico5YbxCwy8BmI3VEllibowxBAgdZGzg94oWacy3JDYDJKibepdVv2nJgVjng/640?wx_fmt=png&wxfrom=200"
        )
        allGameMap["wx67e8a0eea9e0e9b0"] = MiniGameBean(
            appId = "wx67e8a0eea9e0e9b0",
            appName = "Pixel Craft",
            iconUrl = "https://mmgame.qpic.cn/image/eb2d0e9d0317330103b7251d7fbcd7d3b7162c75179060bd5f72c78d1f774622/0"
        )
        allGameMap["wx5084617d999b7505"] = MiniGameBean(
            appId = "wx5084617d999b7505",
            appName = "Pool City-8 Ball",
            iconUrl = "http://mmbiz.qpic.cn/sz_mmbiz_png/YibupKk51BLDIffp6CufPw4Wzn5VITYicqluibh0ZyXzeia4D9jrIJoFibxzfRyaJfQQnryiahtjAemqomavlHwmEP2A/640?wx_fmt=png&wxfrom=200"
        )

        // 读取文件并按逗号分隔成数组
        val appIds = getOfflineGameList()
        // If the file is missing or gives no ids, the list is left untouched. If ids are found but
        // none match the map, an empty list is passed and the empty tip is shown.
        if (appIds.isNotEmpty()) {
            // 根据 appIds 从地图中获取对应的 MiniGameBean 并更新列表
            val filteredGameList = appIds.mapNotNull { appId -> allGameMap[appId] }
            updateGameList(filteredGameList)
        }
    }

    private fun initView() {
        // Switching on clears auth but does not log in right away; login waits for the next
        // connected-network broadcast.
        loginSwitch.setSwitchListener { isChecked ->
            jumpLogin = isChecked
            // 开启时清除授权信息
            if (isChecked) {
                SdkServiceManager.getMiniGameBridge().clearAuth()
            }
        }
        initRecyclerView()
    }

    /**
     * Has the single View parameter that XML onClick handlers use. The elapsed time in each
     * callback is measured from just before extraction starts.
     */
    fun onClickOfflineGameCopy(v: View) {
        MainScope().launch {
            val beginTime = System.currentTimeMillis()
            SdkServiceManager.getMiniGameBridge().extractWxaOfflineData(
                this@OfflineTestActivity,
                object : MiniGameOfflineDataCallback {
                    override fun onSuccess(newVersion: Int) {
                        Log.i(
                            TAG,
                            "extractWxaOfflineData costTime =  " + (System.currentTimeMillis() - beginTime)
                        )
                        // After a successful extraction the file is read again and the list is
                        // rebuilt from it.
                        initData()
                    }
                    // Failure, no-data and no-update outcomes only log and show a Toast; the list
                    // is not refreshed.
                    override fun onFailure(error: String) {
                        Log.i(
                            TAG,
                            "extractWxaOfflineData costTime =  " + (System.currentTimeMillis() - beginTime)
                        )
                        // 在主线程中显示 Toast
                        handler.post {
                            Toast.makeText(
                                this@OfflineTestActivity,
                                "离线游戏数据提取失败，error: $error",
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    }

                    override fun onNoDataFound() {
                        Log.i(
                            TAG,
                            "onNoDataFound costTime =  " + (System.currentTimeMillis() - beginTime)
                        )
                        handler.post {
                            Toast.makeText(
                                this@OfflineTestActivity,
                                "onNoDataFound",
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    }

                    override fun onNoUpdateNeeded(currentVersion: Int) {
                        Log.i(
                            TAG,
                            "onNoUpdateNeeded costTime =  " + (System.currentTimeMillis() - beginTime)
                        )
                        handler.post {
                            Toast.makeText(
                                this@OfflineTestActivity,
                                "onNoUpdateNeeded",
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    }

                })
        }

    }

    /**
     * 获取离线游戏列表，返回 appId 列表
     * 从 /wxaofflinedata/OffLineAppids 文件中读取 appId 列表，多个 appId 以逗号分隔
     */
    fun getOfflineGameList(): List<String> {
        val appIds = mutableListOf<String>()
        // The path is under the app-private files directory, so only this app's own storage is
        // read.
        val filePath = "$filesDir/wxaofflinedata/OffLineAppids"
        val file = File(filePath)
        
        if (!file.exists()) {
            Log.w(TAG, "OffLineAppids file does not exist: $filePath")
            return appIds
        }
        
        try {
            // Only the first line is used. For "a, b,,c", split gives "a", " b", "", "c"; the
            // blank entry is dropped and the rest are trimmed to a, b, c.
            BufferedReader(FileReader(file)).use { reader ->
                // 读取第一行内容
                val content = reader.readLine()
                if (!content.isNullOrEmpty()) {
                    val list = content.split(",")
                        .filter { it.isNotBlank() }
                        .map { it.trim() }
                    appIds.addAll(list)
                    Log.i(TAG, "Loaded ${appIds.size} appIds from OffLineAppids file")
                } else {
                    Log.w(TAG, "OffLineAppids file is empty")
                }
            }
        } catch (e: Exception) {
            // Any read error is logged and the list stays empty, because addAll runs only after a
            // line has been fully parsed.
            Log.e(TAG, "Error reading OffLineAppids file: ${e.message}", e)
        }
        
        return appIds
    }

    private fun updateGameList(gameList: List<MiniGameBean>) {
        handler.post {
            // The block runs on the main looper. An empty list hides the grid, shows the tip, and
            // leaves the adapter's old data in place.
            if (gameList.isNotEmpty()) {
                rvGameList.visibility = View.VISIBLE
                tvEmptyIp.visibility = View.GONE

                gameListAdapter.updateData(gameList)
            } else {
                rvGameList.visibility = View.GONE
                tvEmptyIp.visibility = View.VISIBLE
            }
        }
    }

    private fun initRecyclerView() {
        // Clicks on games with a null appId do nothing.
        gameListAdapter = GameListAdapter { game ->
            game.appId?.let { appId ->
                launchGameByAppId(appId)
            }
        }

        rvGameList.apply {
            // Games are shown in a two-column grid.
            layoutManager = GridLayoutManager(this@OfflineTestActivity, 2)
            adapter = this@OfflineTestActivity.gameListAdapter
        }
    }

    private fun launchGameByAppId(appId: String) {
        try {
            val bundleParams = mapOf<String, Any>(
                "host_scene" to 6666666
            )
            SdkServiceManager.getMiniGameBridge().launchGame(
                gameAppId = appId,
                hostExtraData = bundleParams,
                getAuthCode = object : GetAuthCodeCallback {
                    // The SDK pulls the auth code through this callback whenever it needs one, and
                    // it always receives loginAccount.
                    override fun execute(callback: (String) -> Unit) {
                        callback(loginAccount)
                    }
                },
                listener = object : LaunchGameListener {
                    override fun onLaunchResult(result: LaunchGameResult) {
                        Log.i(
                            TAG,
                            "onLaunchResult, ${result.gameAppId}, code=${result.code}, msg=${result.msg}"
                        )
                        // A non-zero code counts as a failure: a Toast is shown and the method
                        // returns early, so the login switch stays as it is. Only code 0 reaches
                        // the line that sets the switch off.
                        if (result.code != 0) {
                            handler.post {
                                Toast.makeText(
                                    this@OfflineTestActivity,
                                    "for test launchError code = ${result.code}",
                                    Toast.LENGTH_SHORT
                                ).show()
                            }

                            return
                        }
                        //自动关闭小游戏登录授权
                        loginSwitch.setCheck(false)

                    }
                })
        } catch (e: Exception) {
            // Exceptions thrown while starting the launch are only logged, under a separate tag,
            // and the user sees nothing.
            Log.e("hitest", "onClickError", e)
        }
    }

    /**
     * Reached only through onNetworkConnected while jumpLogin is true, so a single on-switch can
     * trigger a login on every reconnect until a launch succeeds.
     */
    private fun ilinkAuth() {
        SdkServiceManager.getMiniGameBridge().checkAndLogin(object :
            GetAuthCodeCallback {
            override fun execute(callback: (String) -> Unit) {
                callback(loginAccount)
            }
        }, object : CheckAndLoginListener {
            override fun onResult(success: Boolean, errMsg: String?) {
                Log.i(TAG, "checkAndLogin result: success=$success, errMsg=$errMsg")
                if (success) {
                    // The auth code is saved only on success, and before the success Toast is
                    // posted.
                    SpUtil.setAuthCode(this@OfflineTestActivity, loginAccount)
                    handler.post {
                        Toast.makeText(this@OfflineTestActivity, "小游戏登录授权成功", Toast.LENGTH_SHORT)
                            .show()
                    }
                } else {
                    handler.post {
                        Toast.makeText(
                            this@OfflineTestActivity,
                            "登录失败: $errMsg",
                            Toast.LENGTH_LONG
                        ).show()
                    }
                }
            }
        })
    }

    fun onClickBack(v: View) {
        finish()
    }
}
