/*
 * Inflates a top-bar layout into this FrameLayout and wires its two buttons to bridges from
 * SdkServiceManager. The more button opens MiniGameDialogFragment and logs the queried game
 * profile, and the close button asks the mini-game bridge to close the game. The appId given at
 * construction keys every bridge call.
 */
package com.tencent.wagameglobal.view

import android.content.Context
import android.os.RemoteException
import android.util.Log
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.Toast

import androidx.fragment.app.FragmentActivity

import com.tencent.wagameglobal.bridge.SdkServiceManager
import com.tencent.wagameglobal.shared.R

/** 小游戏自定义顶部栏：更多按钮弹出操作弹窗并查询游戏信息，关闭按钮关闭小游戏。 */
class MiniGameCustomTopBar(
    context: Context, gameAppid: String?
) : FrameLayout(context) {
    // 存储传入的 appId
    private var appId = gameAppid

    init {
        initView()
    }

    // 初始化视图
    private fun initView() {
        // With attachToRoot true, the layout's views become children of this bar, and the returned
        // view is the bar itself.
        val view = LayoutInflater.from(context).inflate(R.layout.minigame_custom_topbar, this, true)

        view.findViewById<ImageButton>(R.id.ibMore)?.setOnClickListener {
            Toast.makeText(context, "more click appid = $appId", Toast.LENGTH_SHORT).show()
            val contxt = SdkServiceManager.getAppBridge().getCurActivity()
            // The dialog needs supportFragmentManager, so it opens only on a FragmentActivity; the
            // profile query below runs either way.
            if (contxt is FragmentActivity) {
                Log.i("MiniGameCustomTopBar", "contxt is FragmentActivity")
                // A null appId is passed as an empty string, which the dialog's reload option
                // refuses.
                val dialog = MiniGameDialogFragment.newInstance(appId ?: "")
                dialog.show(contxt.supportFragmentManager, "MyDialog")
            }
            val miniGameProfileModel =
                SdkServiceManager.getMiniGameBridge().queryProfileForAppId(appId ?: "")
            if (miniGameProfileModel != null) {
                Log.i(
                    "MiniGameCustomTopBar",
                    "query gameInfo appid =${miniGameProfileModel.appId}, headImgUrl =${miniGameProfileModel.headImgUrl}, gameName =${miniGameProfileModel.nickname}"
                )
            }
        }

        view.findViewById<ImageButton>(R.id.ibClose)?.setOnClickListener {
            Toast.makeText(context, "close click", Toast.LENGTH_SHORT).show()
            try {
                // A null appId skips the close call; a RemoteException from the bridge is logged
                // and not rethrown.
                appId?.let { id ->
                    SdkServiceManager.getMiniGameBridge().closeGame(id, false)
                }
            } catch (e: RemoteException) {
                Log.e("MiniGameCustomTopBar", "Remote call failed", e)
            }
        }
    }
}
