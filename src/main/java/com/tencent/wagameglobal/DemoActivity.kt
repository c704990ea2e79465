/*
 * Shows a signed-in user's mini games in a two-column grid that loads more pages as you scroll,
 * and launches or preloads a game through the bridge from SdkServiceManager.getMiniGameBridge().
 * onCreate runs initData, then initView, then initRecyclerView. initData starts the role and
 * first-page requests and the bridge login. Every network callback goes through handler.post, so
 * its UI and paging changes run on the main thread after onCreate returns, when gameListAdapter is
 * already assigned. hasMore, isLoadingMore and nextOffset carry paging state between the scroll
 * listener, tryTriggerLoadMore and loadMoreGames. Admin controls appear only for role 2.
 */
package com.tencent.wagameglobal

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.system.Os
import android.system.OsConstants
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatEditText
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.snackbar.Snackbar
import com.tencent.minigame.wrapper.extendcommon.CheckAndLoginListener
import com.tencent.minigame.wrapper.extendcommon.GetAuthCodeCallback
import com.tencent.minigame.wrapper.extendcommon.LaunchGameListener
import com.tencent.minigame.wrapper.extendcommon.LaunchGameResult
import com.tencent.minigame.wrapper.extendcommon.MiniGameVersionType
import com.tencent.wagameglobal.adapter.GameListAdapter
import com.tencent.wagameglobal.bridge.SdkServiceManager
import com.tencent.wagameglobal.net.CgiGetUserGameList
import com.tencent.wagameglobal.net.CgiGetUserRole
import com.tencent.wagameglobal.net.model.MiniGameBean
import com.tencent.wagameglobal.shared.R
import com.tencent.wagameglobal.view.WeSwitch
import org.json.JSONException
import org.json.JSONObject

class DemoActivity : Activity() {
    private val envSwitch by lazy { findViewById<WeSwitch>(R.id.envSwitch) }
    private val tvEnvIp by lazy { findViewById<TextView>(R.id.tvEnvIp) }
    private val tvEnv by lazy { findViewById<TextView>(R.id.tvEnvShow) }
    private val rootView by lazy { findViewById<ConstraintLayout>(R.id.main) }
    /**
     * Bound to the main looper, so callbacks arriving on any thread touch views and paging fields
     * only on the UI thread.
     */
    private val handler by lazy { Handler(mainLooper) }
    private val rvGameList by lazy { findViewById<RecyclerView>(R.id.rvGameList) }
    /**
     * Assigned in initRecyclerView; any read before that throws, which is why initData's callbacks
     * only reach it through posted work.
     */
    private lateinit var gameListAdapter: GameListAdapter
    private val adminLayout by lazy { findViewById<ConstraintLayout>(R.id.adminLayout) }
    private val adminLayoutDivider by lazy { findViewById<View>(R.id.adminLayoutDivider) }
    private val tvEmptyIp by lazy { findViewById<TextView>(R.id.tvEmptyTip) }
    private val etGameAppId by lazy {findViewById<AppCompatEditText>(R.id.etGameId) }
    private val launchGameBtn by lazy {findViewById<Button>(R.id.btnLaunchGame) }
    
    /**
     * Holds 0, 1 or 2, matching envMap's values, and is handed to MiniGameVersionType.fromValue.
     */
    private var gameEnv: Int = 0
    /**
     * Becomes false once the server reports no further pages; after that no scroll starts a
     * request.
     */
    private var hasMore: Boolean = true
    /**
     * Set while a page request is in flight so repeated scroll events cannot start a second
     * request for the same offset.
     */
    private var isLoadingMore: Boolean = false
    /**
     * The auth code from the launching intent. It is sent with every list and role request,
     * returned from each GetAuthCodeCallback, and passed on to AdminActivity.
     */
    private var loginAccount: String = ""
    private var roleId: Int = 0
    /**
     * Keeps the last entered appId, so a click with an empty field relaunches or preloads the
     * previous game.
     */
    private var appId: String = ""
    /**
     * Offset for the next page, taken from the server's last result instead of being computed
     * locally.
     */
    private var nextOffset: Int = 0
    // SnackbarManager holds a queued Snackbar only weakly; kept so a queued error still shows.
    private val errorSnackbars = mutableListOf<Snackbar>()

    companion object {
        private const val TAG = "wxMiniGame.DemoActivity"
        // Maps each display label to its version-type value; mapOf keeps insertion order, so the
        // dialog lists the labels in this order.
        private val envMap = mapOf(
            "正式版" to 0,
            "预览(开发)版" to 1,
            "体验版" to 2
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val decorView: View = window.decorView
        // This flag asks for dark status-bar icons on a light background; it has effect from API
        // 23.
        val options: Int = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        decorView.systemUiVisibility = options
        setContentView(R.layout.activity_demo)

        // initData may call logout and finish, but initView and initRecyclerView still run
        // afterwards.
        initData()
        initView()
        initRecyclerView()
    }

    private fun preDownloadApp(appId: String){
        // Preloads just the one appId; the toast is posted so it shows on the main thread.
        SdkServiceManager.getMiniGameBridge().preload(listOf(appId), false)
        handler.post {
            Toast.makeText(this, "已发起预下载: $appId", Toast.LENGTH_SHORT).show()
        }
    }
    
    private fun initRecyclerView() {
        // Games whose appId is null are ignored on click.
        gameListAdapter = GameListAdapter { game ->
            game.appId?.let { appId -> launchGameByAppId(appId) }
        }
        
        rvGameList.layoutManager = GridLayoutManager(this, 2)
        rvGameList.adapter = gameListAdapter
        
        rvGameList.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Only downward scrolls are checked. The idle-state check below also catches a
                // fling that stops near the end.
                if (dy <= 0) return
                tryTriggerLoadMore()
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    tryTriggerLoadMore()
                }
            }
        })
    }

    private fun tryTriggerLoadMore() {
        // Example: with 20 items the threshold is 12, so a load starts once position 12 or later
        // is visible; with fewer than 8 items the threshold is negative, so any visible item
        // triggers it.
        if (!hasMore || isLoadingMore) return
        val lm = rvGameList.layoutManager as? GridLayoutManager ?: return
        val lastVisible = lm.findLastVisibleItemPosition()
        val total = gameListAdapter.itemCount
        // An empty list never pages from scrolling; only a non-empty first page enables more
        // loads.
        if (total <= 0) return
        val threshold = total - 8
        if (lastVisible >= threshold) {
            loadMoreGames()
        }
    }

    private fun initData() {
        loginAccount = intent.getStringExtra("auth_code") ?: ""
        // A missing or empty extra logs out at once. The early return skips the role request, the
        // list request and the bridge login.
        if (loginAccount.isEmpty()) {
            Snackbar.make(rootView, "登录authCode为空，请重新登录", Snackbar.LENGTH_SHORT).show()
            logout()
            return
        }

        CgiGetUserRole().get(loginAccount, object : CgiGetUserRole.CgiGetUserRoleCallback {
            override fun onFailed(errMsg: String) {
                Log.e(TAG, "$errMsg")
                handler.post { Snackbar.make(rootView, "CgiGetUserRole fail:${errMsg}", Snackbar.LENGTH_SHORT).also { errorSnackbars += it }.show() }
            }

            override fun onSuccess(role: Int) {
                Log.i(TAG, "$role")
                roleId = role
                handler.post {
                    // Only role 2 shows the admin controls; other roles, and a failed request,
                    // leave roleId at its last value (0 at first).
                    if (role == 2) {
                        initAdminLayout()
                    }
                }
            }
        })
        
        // The first page is requested at offset 0. On failure hasMore stays true and nextOffset
        // stays 0, but with an empty adapter scrolling never retries.
        CgiGetUserGameList().get(loginAccount, 0, callback = object : CgiGetUserGameList.CgiGetUserGameListCallback {
            override fun onFailed(errMsg: String) {
                Log.e(TAG, "$errMsg")
                handler.post {
                    Snackbar.make(rootView, "fail:$errMsg", Snackbar.LENGTH_SHORT).also { errorSnackbars += it }.show()
                }
            }

            override fun onSuccess(result: CgiGetUserGameList.PagedResult) {
                Log.i(TAG, "首屏加载: gameList.size=${result.gameList.size}, hasMore=${result.hasMore}, nextOffset=${result.nextOffset}")
                handler.post {
                    hasMore = result.hasMore
                    nextOffset = result.nextOffset
                    updateGameList(result.gameList)
                }
            }
        })
        // Runs right after both requests are issued without waiting for them.
        ilinkAuth()
    }

    private fun ilinkAuth() {
        val sdkBridge = SdkServiceManager.getMiniGameBridge()
        sdkBridge.checkAndLogin(
            getAuthCode = object : GetAuthCodeCallback {
                override fun execute(callback: (authCode: String) -> Unit) {
                    callback.invoke(loginAccount)
                }
            },
            listener = object : CheckAndLoginListener {
                override fun onResult(success: Boolean, errMsg: String?) {
                    Log.i(TAG, "checkAndLogin result: success=$success, errMsg=$errMsg")
                    // Only after a successful check is the auth code stored and a general preload
                    // (empty list, flag true) started.
                    if (success) {
                        SpUtil.setAuthCode(this@DemoActivity, loginAccount)
                        sdkBridge.preload(emptyList(), true)
                    }
                }
            }
        )
    }
    
    private fun updateGameList(gameList: List<MiniGameBean>, isLoadMore: Boolean = false) {
        // Appended pages skip the empty-state toggle, so an empty later page changes nothing on
        // screen.
        if (isLoadMore) {
            gameListAdapter.appendData(gameList)
            return
        }

        // An empty first page hides the grid and shows the empty tip instead of clearing the
        // adapter.
        if (gameList.isEmpty()) {
            rvGameList.visibility = View.GONE
            tvEmptyIp.visibility = View.VISIBLE
        } else {
            rvGameList.visibility = View.VISIBLE
            tvEmptyIp.visibility = View.GONE
            gameListAdapter.updateData(gameList)
        }
    }
    
    private fun loadMoreGames() {
        // Checked again because the method is callable directly. The offset is captured so the log
        // names the offset that was requested.
        if (!hasMore || isLoadingMore) return
        isLoadingMore = true
        val offset = nextOffset
            CgiGetUserGameList().get(loginAccount, offset, callback = object : CgiGetUserGameList.CgiGetUserGameListCallback {
            override fun onSuccess(result: CgiGetUserGameList.PagedResult) {
            Log.i(TAG, "加载更多 offset=$offset: gameList.size=${result.gameList.size}, hasMore=${result.hasMore}, nextOffset=${result.nextOffset}")
                handler.post {
                    isLoadingMore = false
                    hasMore = result.hasMore
                    nextOffset = result.nextOffset
                    updateGameList(result.gameList, isLoadMore = true)
                }
            }

            // Failure only clears the flag; hasMore and nextOffset are kept, so the next scroll
            // retries the same offset.
            override fun onFailed(errMsg: String) {
                Log.e(TAG, "loadMore failed: $errMsg")
                handler.post {
                    isLoadingMore = false
                }
            }
        })
    }

    private fun initAdminLayout() {
        adminLayout.visibility = View.VISIBLE
        adminLayoutDivider.visibility = View.VISIBLE
        // In test mode the appId field is prefilled and, if asked, a launch runs after 1000 ms
        // through the same click handler a user would use.
        if (AutoTestUtil.isTesting()) {
            if (!AutoTestUtil.getAppId().isNullOrEmpty()) {
                etGameAppId.setText(AutoTestUtil.getAppId())
            }
            if (AutoTestUtil.getAutoStartGame()) {
                handler.postDelayed({ onClickLaunchGame(launchGameBtn) }, 1000)
            }
        }
    }

    private fun initView() {
        val sdkBridge = SdkServiceManager.getMiniGameBridge()
        val ip = "203.0.113.10"

        // Each toggle switches the bridge environment, shows the IP label only while on, and saves
        // the state with SpUtil.setCurEnv.
        envSwitch.setSwitchListener {
            sdkBridge.getDebugApi()?.switchMiniGameEnv(it)
            if (it) {
                tvEnvIp.visibility = View.VISIBLE
            } else {
                tvEnvIp.visibility = View.GONE
            }
            tvEnvIp.text = "当前测试IP(需关闭VPN): $ip"
            SpUtil.setCurEnv(this, it)
        }

        envSwitch.isCheck = SpUtil.getEnv(this)
        // Shows the label for a restored on-state, since the listener is only relied on for user
        // toggles.
        if (envSwitch.isCheck) {
            tvEnvIp.visibility = View.VISIBLE
            tvEnvIp.text = "当前测试IP(需关闭VPN): $ip"
        }

        val osVersion = Build.VERSION.RELEASE
        val memory =
            Os.sysconf(OsConstants._SC_PAGESIZE) / 1024

        val envShowValMap = mapOf(
            0 to "正式版",
            1 to "预览(开发)版",
            2 to "体验版"
        )
        // Test mode takes the environment from AutoTestUtil; otherwise getGameSpEnv supplies it.
        // An unknown value falls back to the first label for display.
        gameEnv = if (AutoTestUtil.isTesting()) AutoTestUtil.getGameEnv() else getGameSpEnv()
        tvEnv.text = envShowValMap[gameEnv] ?: "正式版"
        // Both the version type and the environment switch are pushed to the bridge each time the
        // activity is created. If getDebugApi returns null, both calls are skipped.
        SdkServiceManager.getMiniGameBridge().getDebugApi()?.switchMiniGameVersionType(MiniGameVersionType.fromValue(gameEnv))
        SdkServiceManager.getMiniGameBridge().getDebugApi()?.switchMiniGameEnv(envSwitch.isCheck)
    }

    fun onClickLaunchGame(v: View) {
        // A non-empty field replaces the stored appId; trimming happens afterwards, so a field of
        // only spaces gives an empty appId and the toast.
        if (etGameAppId.text.isNullOrEmpty().not()) {
            appId = etGameAppId.text.toString().trim()
        }
        if (appId.isEmpty()) {
            Toast.makeText(this, "请输入appId", Toast.LENGTH_SHORT).show()
            return
        }
        launchGameByAppId(appId)
    }

    // ======== 预下载小游戏 ========
    fun onClickPreloadGame(v: View) {
        if (etGameAppId.text.isNullOrEmpty().not()) {
            appId = etGameAppId.text.toString().trim()
        }
        if (appId.isEmpty()) {
            Toast.makeText(this, "请输入appId", Toast.LENGTH_SHORT).show()
            return
        }
        preDownloadApp(appId)
    }

    // ======== 预下载基础库 ========
    fun onClickDownloadCommLib(v: View) {
        val etCommLib = findViewById<EditText>(R.id.etCommLibDownload)
        try {
            // Expects an object with a non-empty "url" and an optional "md5" (empty if absent);
            // invalid JSON shows a snackbar instead of crashing.
            val commLibJson = JSONObject(etCommLib.text.toString())
            val libUrl = commLibJson.optString("url")
            if (libUrl.isNotEmpty()) {
                val md5 = commLibJson.optString("md5", "")
                SdkServiceManager.getMiniGameBridge().getDebugApi()?.downloadWxaCommLib(libUrl, md5)
                Toast.makeText(this, "已发起基础库下载", Toast.LENGTH_SHORT).show()
            } else {
                Toast.makeText(this, "基础库url不能为空", Toast.LENGTH_SHORT).show()
            }
        } catch (ex: JSONException) {
            Log.e(TAG, "commLibJson error ${ex.message}")
            Snackbar.make(rootView, "Json格式有误，请检查后重试", Snackbar.LENGTH_SHORT).also { errorSnackbars += it }.show()
        }
    }

    fun onClickMore(v: View) {
        val intent = Intent()
        intent.putExtra("auth_code", loginAccount)
        intent.putExtra("role", roleId)
        intent.setClass(this@DemoActivity, AdminActivity::class.java)
        startActivity(intent)
    }

    fun onClickChooseEnv(v: View) {
        val items = envMap.keys.toList()
        val alert = AlertDialog.Builder(this)
        alert.setTitle("选择环境")
        alert.setItems(items.toTypedArray()) { _, which ->
            val selected = items[which]
            tvEnv.text = selected
            // The selected label always comes from envMap's keys, so the fallback to 2 is not
            // reached here.
            gameEnv = envMap[selected] ?: 2
            // Saved under "game_env", the key getGameSpEnv reads on the next start.
            SpUtil.setIntValue(this, "game_env", gameEnv)
            SdkServiceManager.getMiniGameBridge().getDebugApi()?.switchMiniGameVersionType(MiniGameVersionType.fromValue(gameEnv))
            Log.i(TAG, "selected env = $selected, gameEnv = $gameEnv")
        }
        alert.show()
    }

    private fun launchGameByAppId(appId: String) {
        Log.i(TAG, "launchGameByAppId appid $appId")
        try {
            // 读取并解析启动附加参数，"s:" 前缀表示强制按字符串处理
            val extraDataStr = SpUtil.getExtraData(this)
            // Each stored value is typed in order: "s:42" becomes the string "42", "42" becomes
            // Long 42, "4.2" becomes Double 4.2, and "abc" stays a string. Long is tried before
            // Double so whole numbers stay integers. An empty store uses
            // ExtraDataEditActivity.DEFAULT_EXTRA_DATA.
            val extraData: Map<String, Any> = if (extraDataStr.isNotEmpty()) {
                LinkedHashMap<String, Any>().apply {
                    extraDataStr.forEach { (k, v) ->
                        val parsed = when {
                            v.startsWith("s:") -> v.removePrefix("s:")
                            v.toLongOrNull() != null -> v.toLong()
                            v.toDoubleOrNull() != null -> v.toDouble()
                            else -> v
                        }
                        this[k] = parsed
                    }
                }
            } else {
                ExtraDataEditActivity.DEFAULT_EXTRA_DATA
            }
            Log.i(TAG, "launchGameByAppId extraData = $extraData")
            // 启动游戏
            SdkServiceManager.getMiniGameBridge().launchGame(gameAppId = appId,
                hostExtraData = extraData,
                getAuthCode = object : GetAuthCodeCallback {
                    override fun execute(callback: (String) -> Unit) {
                        callback.invoke(loginAccount)
                    }
                }, listener = object : LaunchGameListener {
                    override fun onLaunchResult(result: LaunchGameResult) {
                        Log.i(TAG, "onLaunchResult, ${result.gameAppId}, code=${result.code}, msg=${result.msg}")
                        // Only a non-zero code is shown to the user; success is only logged.
                        if (result.code != 0) {
                            handler.post {
                                Toast.makeText(this@DemoActivity, "for test launchError code = ${result.code}, msg = ${result.msg}", Toast.LENGTH_SHORT).show()
                            }
                        }
                    }
                })
        } catch (e: Exception) {
            // Any exception while building extras or launching is only logged; the user gets no
            // message.
            Log.e(TAG, "onClickError", e)
        }
    }

    fun getGameSpEnv(): Int {
        val env = SpUtil.getInt(this, "game_env")
        // -1 is treated as no saved choice and maps to 2.
        return if (env == -1) 2 else env
    }

    private fun logout(){
        // Clears the bridge auth and the stored auth code before opening LoginActivity. The
        // clear-task and new-task flags leave the login screen as the only task entry, and finish
        // closes this activity.
        SdkServiceManager.getMiniGameBridge().clearAuth()
        SpUtil.setAuthCode(this,"")
        startActivity(Intent(this,LoginActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK))
        finish()
    }

}
