/*
 * Drives one update from prompt to install. show builds the dialog once and reuses it. The update
 * button checks install permission, then startDownload queues the package with DownloadManager and
 * keeps its id in downloadId. When a completion broadcast for that id arrives, the receiver opens
 * the system installer with the file. If no file is available, it reports the failure, then shows
 * the dialog again for a forced update or resumes the login check otherwise. destroy dismisses the
 * dialog and unregisters the receiver.
 */
package com.tencent.wagameglobal

import android.app.Activity
import android.app.AlertDialog
import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.util.Log
import android.widget.Toast
import com.tencent.wagameglobal.net.model.AppUpdateInfo

/**
 * 版本更新弹窗：展示新版本，下载安装包并拉起安装。
 * 没有安装未知应用权限时先跳转系统设置（requestCode 1001），结果由 LoginActivity.onActivityResult
 * 交回 [startDownload]。强制更新时弹窗不可取消；非强制更新选择稍后则继续登录检查。
 */
class AppUpdateDialog(private val activity: Activity, private val updateInfo: AppUpdateInfo) {
    private var dialog: AlertDialog? = null
    /**
     * Stays -1 until a download is queued; broadcasts for any other id are ignored.
     */
    private var downloadId = -1L
    private var receiverRegistered = false

    private val downloadReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L)
            // Each startDownload overwrites the id, so only the latest download's completion is
            // handled.
            if (id != downloadId) return
            val manager = activity.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
            val apkUri = manager.getUriForDownloadedFile(id)
            if (apkUri == null) {
                Toast.makeText(activity, "安装包下载失败", Toast.LENGTH_SHORT).show()
                if (updateInfo.forceUpdate) show() else (activity as? LoginActivity)?.loginCheck()
                return
            }
            install(apkUri)
        }
    }

    fun show() {
        if (activity.isFinishing) return
        // Built on first show and cached, so later calls show the same dialog. It is never
        // cancellable, so the back key doesn't dismiss it, even for an optional update.
        val dlg = dialog ?: AlertDialog.Builder(activity)
            .setTitle("发现新版本 ${updateInfo.versionStr}")
            .setMessage(if (updateInfo.forceUpdate) "当前版本已停止使用，请更新后继续" else "是否立即更新？")
            .setCancelable(false)
            .setPositiveButton("立即更新") { _, _ -> onClickUpdate() }
            .apply {
                if (!updateInfo.forceUpdate) {
                    setNegativeButton("稍后") { _, _ -> (activity as? LoginActivity)?.loginCheck() }
                }
            }
            .create()
            .also { dialog = it }
        dlg.show()
    }

    private fun onClickUpdate() {
        // Below API 26 the check is skipped and the download starts at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !activity.packageManager.canRequestPackageInstalls()) {
            val intent = Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:${activity.packageName}"))
            activity.startActivityForResult(intent, REQUEST_INSTALL_PERMISSION)
            return
        }
        startDownload()
    }

    fun startDownload() {
        if (updateInfo.url.isEmpty()) {
            Toast.makeText(activity, "下载地址为空", Toast.LENGTH_SHORT).show()
            return
        }
        Log.i(TAG, "startDownload url=${updateInfo.url}")
        val request = DownloadManager.Request(Uri.parse(updateInfo.url))
            .setTitle(activity.getString(R.string.app_name))
            .setDescription(updateInfo.versionStr)
            .setMimeType(APK_MIME_TYPE)
            .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
        val manager = activity.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        downloadId = manager.enqueue(request)
        // The receiver is registered once, however many downloads are queued; destroy clears the
        // flag so that a later download registers it again.
        if (!receiverRegistered) {
            val filter = IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                activity.registerReceiver(downloadReceiver, filter, Context.RECEIVER_EXPORTED)
            } else {
                activity.registerReceiver(downloadReceiver, filter)
            }
            receiverRegistered = true
        }
        Toast.makeText(activity, "正在下载新版本…", Toast.LENGTH_SHORT).show()
    }

    private fun install(apkUri: Uri) {
        // NEW_TASK is set, and read permission is granted on the content uri so the installer can
        // open the file.
        val intent = Intent(Intent.ACTION_VIEW)
            .setDataAndType(apkUri, APK_MIME_TYPE)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)
        activity.startActivity(intent)
    }

    /**
     * A second call does nothing more, because the flag guards unregisterReceiver, which throws
     * for a receiver that is not registered.
     */
    fun destroy() {
        dialog?.dismiss()
        dialog = null
        if (receiverRegistered) {
            activity.unregisterReceiver(downloadReceiver)
            receiverRegistered = false
        }
    }

    companion object {
        private const val TAG = "wxMiniGame.AppUpdateDialog"
        private const val REQUEST_INSTALL_PERMISSION = 1001
        private const val APK_MIME_TYPE = "application/vnd.android.package-archive"
    }
}
