/*
 * Runs the entry screen: it checks for an app update, then checks any saved login, and finally
 * passes an auth code on to DemoActivity. onCreate requests permissions and starts checkUpdate. A
 * failed update query, or no newer version, leads to loginCheck, while a newer version opens
 * AppUpdateDialog and holds login back. An auth code can also come from a new intent or from a
 * hidden input field that appears after ten fast logo taps. Every login path ends in onLogin,
 * which starts DemoActivity and closes this screen.
 */
package com.tencent.wagameglobal

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.google.android.material.progressindicator.CircularProgressIndicator
import com.google.android.material.snackbar.Snackbar
import com.tencent.minigame.wrapper.extendcommon.CheckAndLoginListener
import com.tencent.minigame.wrapper.extendcommon.GetAuthCodeCallback
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.tencent.wagameglobal.bridge.SdkServiceManager
import com.tencent.wagameglobal.net.CgiCheckUpdate
import com.tencent.wagameglobal.net.model.AppUpdateInfo
import com.tencent.wagameglobal.shared.R

class LoginActivity : Activity() {
    /**
     * A value of zero means no tap has been counted in the current run.
     */
    private var lastClickTime: Long = 0L
    private var logoClickCount: Int = 0
    /**
     * The field is revealed after ten taps in a row, each no more than 300 ms after the one
     * before.
     */
    private val REQUIRED_CLICKS = 10
    private val MIN_CLICK_INTERVAL = 300L

    /**
     * Bound to the main looper, so callback results touch views on the UI thread; it also delays
     * the auto-test login.
     */
    private val handler by lazy { Handler(mainLooper) }
    private val loadingPb by lazy { findViewById<CircularProgressIndicator>(R.id.loadingPb) }
    private val authCodeEditText by lazy { findViewById<EditText>(R.id.et_authcode) }
    private val authCodeLabel by lazy { findViewById<TextView>(R.id.tv_authcode_login) }
    private val loginLogo by lazy { findViewById<ImageView>(R.id.iv_login_logo) }
    private var updateDialog: AppUpdateDialog? = null
    /**
     * Set from the update info before the dialog is shown, then read in onActivityResult to decide
     * whether cancelling is allowed.
     */
    private var isForceUpdate = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // 状态栏使用深色图标
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        setContentView(R.layout.activity_login)

        setupLogoClickListener()
        RequestDynamicPermissions()
        checkUpdate()
    }

    // 快速连续点击 logo 达到次数后显示 auth_code 输入框
    private fun setupLogoClickListener() {
        loginLogo.setOnClickListener {
            // Once the field is shown, further taps are ignored.
            if (authCodeEditText.visibility == View.VISIBLE) return@setOnClickListener

            val currentTime = System.currentTimeMillis()
            val timeDiff = currentTime - lastClickTime

            // Example: taps at 0, 200 and 450 ms give counts 1, 2 and 3, but a tap 400 ms after
            // the previous one resets the count to 1.
            when {
                lastClickTime == 0L -> logoClickCount = 1
                timeDiff <= MIN_CLICK_INTERVAL -> logoClickCount++
                else -> logoClickCount = 1
            }

            lastClickTime = currentTime

            if (logoClickCount >= REQUIRED_CLICKS) {
                authCodeLabel.visibility = View.VISIBLE
                authCodeEditText.visibility = View.VISIBLE
                // Both values are reset so that a later run starts from scratch.
                logoClickCount = 0
                lastClickTime = 0L
            }
        }
    }

    private fun autoTest(needLogin: Boolean) {
        AutoTestUtil.setup(applicationContext)

        // needLogin is true only when no auth code is saved, so a test run starts WeChat
        // authorization after a 1.5 s delay.
        if (AutoTestUtil.isTesting() && needLogin) {
            handler.postDelayed({ wechatLogin() }, 1500)
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replaces the stored intent so that later getIntent calls return this one.
        setIntent(intent)
        val authCode = intent.getStringExtra("ilink_auth_code")
        // A missing or empty code is treated as a failed login.
        if (!authCode.isNullOrEmpty()) {
            onLogin(null, authCode)
        } else {
            loadingPb.hide()
            Snackbar.make(loadingPb, "登录失败，请检查后重试", Snackbar.LENGTH_SHORT).show()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only request code 1001 is handled. When a forced update is cancelled, the dialog is
        // shown again, so the user cannot move past it.
        if (requestCode != 1001) return
        if (resultCode == RESULT_OK) {
            updateDialog?.startDownload()
        } else if (isForceUpdate) {
            Toast.makeText(this, "必须更新才能继续使用", Toast.LENGTH_SHORT).show()
            updateDialog?.show()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    fun onClickLogin(v: View) {
        // Trimming makes input of only spaces count as empty, which falls back to WeChat
        // authorization.
        val authCode = authCodeEditText.text?.toString()?.trim()
        if (!authCode.isNullOrEmpty()) {
            loadingPb.show()
            onLogin(null, authCode)
        } else {
            wechatLogin()
        }
    }

    private fun wechatLogin() {
        // The indicator stays visible until a later result path hides it or the activity finishes.
        loadingPb.show()
        val wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false)
        val req = SendAuth.Req()
        req.scope = "snsapi_userinfo,snsapi_friend,snsapi_message,snsapi_contact"
        req.state = "none"
        wxApi.sendReq(req)
    }

    internal fun loginCheck() {
        val manager = SdkServiceManager.getMiniGameBridge()
        // An empty string means no auth code is saved.
        val authCode = SpUtil.getAuthCode(this)

        Log.d(TAG, "loginCheck savedAuthCode=$authCode")

        if (authCode.isNotEmpty()) {
            manager.checkAndLogin(object : GetAuthCodeCallback {
                override fun execute(callback: (String) -> Unit) {
                    // 需要新的 auth_code 时重新拉起微信授权
                    wechatLogin()
                }
            }, object : CheckAndLoginListener {
                override fun onResult(isSuccess: Boolean, errMsg: String?) {
                    Log.i(TAG, "loginCheck result: success=$isSuccess, errMsg=$errMsg")

                    // The bridge result is posted to the handler so the UI changes happen on the
                    // main thread.
                    handler.post {
                        if (isSuccess) {
                            // 登录态有效，直接使用保存的 auth_code 进入游戏页面
                            autoTest(false)
                            onLogin(null, authCode)
                        } else {
                            // 检查登录态失败，隐藏加载框并提示用户重新登录
                            loadingPb.hide()
                            Toast.makeText(this@LoginActivity, "登录失败，请检查后重试", Toast.LENGTH_SHORT).show()
                        }
                    }
                }
            })
        } else {
            // With no saved code, the spinner is hidden and auto-test may start the login.
            handler.post {
                loadingPb.hide()
                autoTest(true)
            }
        }
    }

    /**
     * Only permissions not yet granted are requested, and nothing is requested when the activity
     * or list is null or when all are granted.
     */
    private fun RequestPermission(activity: Activity?, permissionList: List<String>?, requestCode: Int) {
        if (activity == null || permissionList == null) {
            return
        }
        val permissions = ArrayList<String>()
        permissionList.forEach {
            if (ContextCompat.checkSelfPermission(activity.applicationContext, it) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(it)
            }
        }
        if (permissions.size > 0) {
            ActivityCompat.requestPermissions(activity, permissions.toTypedArray(), requestCode)
        }
    }

    private fun RequestDynamicPermissions() {
        val dynamicPermissions: MutableList<String> = ArrayList()
        dynamicPermissions.add(Manifest.permission.INTERNET)
        dynamicPermissions.add(Manifest.permission.READ_PHONE_STATE)
        RequestPermission(this, dynamicPermissions, 100)
    }

    private fun checkUpdate() {
        val clientVersionCode = Utils.getAppVersionInt()
        val cgiCheckUpdt = CgiCheckUpdate()
        // "1.0" is sent when the app has no version name.
        cgiCheckUpdt.get(clientVersionCode, Utils.getAppVersionName() ?: "1.0", object : CgiCheckUpdate.CgiCheckUpdateCallback {
            override fun onFailed(errMsg: String) {
                Log.i(TAG, "CgiCheckUpdate onFailed errMsg = $errMsg")
                loginCheck()
            }

            override fun onSuccess(appUpdateInfo: AppUpdateInfo) {
                Log.i(TAG, "CgiCheckUpdate onSuccess")
                // Both the flag and a strictly higher server version are needed: a client at 5 and
                // a server at 6 with needUpdate shows the dialog, while a server at 5 goes
                // straight to loginCheck. loginCheck is not called while the dialog is up.
                if (appUpdateInfo.needUpdate && clientVersionCode < appUpdateInfo.version) {
                    isForceUpdate = appUpdateInfo.forceUpdate
                    handler.post {
                        updateDialog = AppUpdateDialog(this@LoginActivity, appUpdateInfo)
                        updateDialog?.show()
                        loadingPb.hide()
                    }
                } else {
                    loginCheck()
                }
            }
        })
    }

    private fun onLogin(openId: String?, authCode: String?) {
        val intent = Intent()
        // openid is added only when it is non-empty, but auth_code is always added, even when
        // null. finish removes the login screen from the back stack.
        if (!openId.isNullOrEmpty()) intent.putExtra("openid", openId)
        intent.putExtra("auth_code", authCode)
        intent.setClass(this, DemoActivity::class.java)
        startActivity(intent)
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the update dialog along with the activity.
        updateDialog?.destroy()
    }

    companion object {
        private const val TAG = "wxMiniGame.LoginActivity"
    }
}
