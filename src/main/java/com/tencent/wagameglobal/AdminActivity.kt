/*
 * Admin screen that shows SDK, app and user identifiers and routes button clicks to log upload,
 * logout, ad-platform selection and several test screens. The view fields are lazy lookups, so
 * they resolve only after onCreate has set the layout. Click handlers are public methods taking a
 * View. Most of them just start another activity, while log upload and ad selection report back
 * through toasts. Auth state arrives in the launching intent's "auth_code" extra and is passed on
 * to the offline test and the game list. Logout clears it and restarts at the login screen.
 */
package com.tencent.wagameglobal

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import com.google.android.material.progressindicator.CircularProgressIndicator
import com.qq.e.tan.debugger.DebuggerActivity
import com.qq.e.tan.managers.TANAdSdk
import com.tencent.minigame.wrapper.extendcommon.GetAuthCodeCallback
import com.tencent.wagameglobal.bridge.SdkServiceManager
import com.tencent.wagameglobal.shared.R

/**
 * @desc Admin activity
 */
class AdminActivity : Activity() {

    companion object {
        private const val TAG = "wxMiniGame.AdminActivity"
    }

    /**
     * Each view lookup is lazy: the first access runs findViewById and caches the result, so
     * touching one before setContentView in onCreate would fail.
     */
    private val tvSdkVersion: TextView by lazy {
        findViewById<TextView>(R.id.tvSdkVersion)
    }
    private val tvAppVersion: TextView by lazy {
        findViewById<TextView>(R.id.tvAppVersion)
    }
    /**
     * Handler bound to the main looper; the log-upload result is posted through it because the
     * callback may arrive off the main thread, and toasts and view changes belong on the main
     * thread.
     */
    private val handler: Handler by lazy {
        Handler(mainLooper)
    }
    private val loadingPb: CircularProgressIndicator by lazy {
        findViewById(R.id.loadingPb)
    }
    private val tvIlinkId: TextView by lazy {
        findViewById<TextView>(R.id.tvIlinkId)
    }
    private val adminTestLayout: ConstraintLayout by lazy {
        findViewById<ConstraintLayout>(R.id.adminTestEntryLayout)
    }

    /** The game list holds its auth-code callback weakly, so this screen keeps the one it hands over. */
    private var gameListGetAuthCode: GetAuthCodeCallback? = null
    private val chooseAdPlatformLayout: View by lazy { findViewById<View>(R.id.chooseAdPlatformLayout) }
    private val tvAdPlatformShow: TextView by lazy { findViewById<TextView>(R.id.tvAdPlatformShow) }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        //Set up a special DecorView for the light status bar
        this.window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        // setContentView has to come before initView, because initView reads the lazy view fields.
        setContentView(R.layout.activity_admin)
        initView()
    }

    private fun initView() {
        // Fills the SDK version and user id rows from the mini-game bridge, and the app version
        // row from the package manager.
        SdkServiceManager.getMiniGameBridge().let { sdkService ->
            tvSdkVersion.text = sdkService.getWMPFSDKVersion()
            tvAppVersion.text = getAppVersionName()
            //ilinkId
            tvIlinkId.text = sdkService.getTdiUserId()
        }
        // The admin test entry is only made visible here when the launching intent's "role" extra
        // is 2. A missing extra reads as 0 and leaves the layout as inflated.
        if (intent.getIntExtra("role", 0) == 2) {
            adminTestLayout.isVisible = true
        }

        // The ad-platform chooser appears only when multiPlatformChannels contains "tanAd". A
        // saved tag then supplies the display name; with no saved tag, or a tag that matches no
        // config, the label is left untouched.
        if (AdPlatformConfigs.multiPlatformChannels.contains("tanAd")) {
            chooseAdPlatformLayout.isVisible = true
            SpUtil.getSavedAdPlatformTag(this)?.let { tag ->
                val platfromConfig = AdPlatformConfigs.supportedAdPlatforms.firstOrNull { it.tag == tag }
                if (platfromConfig != null) {
                    tvAdPlatformShow.text = platfromConfig.displayName
                    tvAdPlatformShow.setTextColor(resources.getColor(R.color.black, null))
                }
            }
        }
    }

    private fun getAppVersionName(): String {
        return try {
            // Falls back to "unknown" when the package lookup throws NameNotFoundException.
            packageManager.getPackageInfo(packageName, 0).versionName
        } catch (e: PackageManager.NameNotFoundException) {
            "unknown"
        }
    }

    fun onClickLogout(v: View) {
        logout()
    }

    fun onClickUploadLog(v: View) {
        loadingPb.show()
        val now = System.currentTimeMillis()
        // The window is 3 * 60 * 60 * 1000 = 10,800,000 ms wide, so now = 1,700,000,000,000 gives
        // lastDayTime = 1,699,989,200,000.
        val lastDayTime =
            now - 3 * 60 * 60 * 1000 // 当前时间前3小时
        Log.i(TAG, "Last day time = $lastDayTime   ,now = $now")
        // Both bounds are divided down to whole seconds before the call, for example 1,699,989,200
        // and 1,700,000,000. The spinner shown above stays up until the posted result hides it.
        SdkServiceManager.getMiniGameBridge().requestUploadLogFiles(
            (lastDayTime / 1000).toInt(), (now / 1000).toInt()
        ) { result ->
            Log.i(TAG, "UploadLogResultListener success =$result")
            handler.post {
                if (result) {
                    Toast.makeText(this, "日志上传成功", Toast.LENGTH_LONG).show()
                } else {
                    Toast.makeText(this, "日志上传失败", Toast.LENGTH_LONG).show()
                }
                loadingPb.hide()
            }
        }
    }

    fun onClickMultiLanguage(v: View) {
        val intent = Intent(this, GlobalLanguageActivity::class.java)
        startActivity(intent)
    }

    fun onClickEditExtraData(v: View) {
        startActivity(Intent(this, ExtraDataEditActivity::class.java))
    }

    fun onClickAdnTest(v: View) {
        // 设置 ADN 测试模式
        TANAdSdk.setTestMode(true)
        // 启动 ADN 调试扫码页面
        DebuggerActivity.start(this)
    }

    fun onClickOfflineTest(v: View) {
        val intent = Intent()
        // Passes on this screen's own "auth_code" extra, which is null when this screen was
        // launched without one.
        intent.putExtra("auth_code", this.intent.getStringExtra("auth_code"))
        startActivity(intent.apply { setClass(this@AdminActivity, OfflineTestActivity::class.java) })
    }

    fun onClickCacheTest(v: View) {
        val intent = Intent()
        startActivity(intent.apply { setClass(this@AdminActivity, ApiTestActivity::class.java) })
    }

    fun onClickAutoTest(v: View) {
        val intent = Intent()
        startActivity(intent.apply { setClass(this@AdminActivity, AutoTestActivity::class.java) })
    }

    fun onClickChooseAdPlatform(v: View) {
        val platforms = AdPlatformConfigs.supportedAdPlatforms
        // With no supported platforms, only a toast is shown and no dialog opens.
        if(platforms.isEmpty()) {
            Toast.makeText(this, "当前包未打入任何广告渠道", Toast.LENGTH_SHORT).show()
            return
        }

        val displayNames = platforms.map { it.displayName }.toTypedArray()

        // The tapped index maps straight back into platforms because displayNames was mapped from
        // the same list in the same order. The choice updates the label, is saved through SpUtil,
        // and per the toast only applies after a restart.
        AlertDialog.Builder(this)
            .setTitle("选择广告平台")
            .setItems(displayNames) { _, which ->
                val selected = platforms[which]

                // 1. 更新 UI
                tvAdPlatformShow.text = selected.displayName
                tvAdPlatformShow.setTextColor(ContextCompat.getColor(this, R.color.black))

                Log.i(TAG, "User selected ad platform: ${selected.displayName} (${selected.tag})")

                // 2. 存取到 SharedPreferences
                SpUtil.saveAdPlatformTag(this, selected.tag)

                // 3. 提示重启生效
                Toast.makeText(this, "已选择: ${selected.displayName}，重启 App 后生效", Toast.LENGTH_SHORT).show()
            }
            .show()
    }


    private fun logout() {
        // Clears the bridge's auth, then overwrites the stored auth code with an empty string
        // before leaving.
        SdkServiceManager.getMiniGameBridge().clearAuth()
        SpUtil.setAuthCode(this, "")
        startActivity(Intent(this, LoginActivity::class.java).apply {
            // NEW_TASK together with CLEAR_TASK empties the task, so Back from the login screen
            // cannot return here or to anything beneath it.
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        })
        finish()
    }

    fun onClickBack(v: View) {
        finish()
    }

    /**
     * 打开小游戏列表
     */
    fun onClickGameList(v: View) {
        val gameListBridge = SdkServiceManager.getGameListBridge()
        // openGameList is only reached when getGameListBridge returns a module; null gets a toast
        // instead.
        if (gameListBridge == null) {
            Toast.makeText(this, "Game List module not available", Toast.LENGTH_SHORT).show()
            return
        }

        val authCode = intent.getStringExtra("auth_code") ?: ""
        // A missing extra becomes "", and then execute shows a toast and never calls its callback,
        // so the game list receives no code.
        val getAuthCode = object : GetAuthCodeCallback {
            override fun execute(callback: (String) -> Unit) {
                if (authCode.isNotEmpty()) {
                    callback(authCode)
                } else {
                    Toast.makeText(this@AdminActivity, "AuthCode 为空，请先登录", Toast.LENGTH_SHORT).show()
                }
            }
        }

        // Each click replaces the kept callback with the new one before handing it over.
        gameListGetAuthCode = getAuthCode
        gameListBridge.openGameList(this, getAuthCode)
    }
}
