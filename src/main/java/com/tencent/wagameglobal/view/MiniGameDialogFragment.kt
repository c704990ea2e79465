/*
 * Shows an AlertDialog inside a DialogFragment whose appId travels in the arguments Bundle,
 * written by newInstance and read back by getAppId. The first list item sends a reload request for
 * that appId through the mini-game bridge. The second item and the negative button both dismiss
 * the dialog.
 */
package com.tencent.wagameglobal.view

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.util.Log
import android.widget.Toast

import androidx.fragment.app.DialogFragment

import com.tencent.wagameglobal.bridge.SdkServiceManager

/** 小游戏操作弹窗，提供重新加载小游戏与关闭弹窗两个选项。 */
class MiniGameDialogFragment : DialogFragment() {

    companion object {
        // 定义一个 TAG 用于打印日志
        private const val TAG = "MiniGameDialogFragment"
        private const val ARG_APP_ID = "arg_app_id"
        
        /**
         * 创建 MiniGameDialogFragment 实例，并传入 appId。
         * @param appId 小游戏的应用ID
         * @return MiniGameDialogFragment 实例
         */
        fun newInstance(appId: String): MiniGameDialogFragment {
            val fragment = MiniGameDialogFragment()
            val args = Bundle()
            args.putString(ARG_APP_ID, appId)
            fragment.arguments = args
            return fragment
        }
    }
    
    /**
     * 获取 appId 参数。
     * @return appId，如果未设置则返回空字符串
     */
    private fun getAppId(): String {
        // Missing arguments and a missing key both give an empty string, which the reload branch
        // treats as having no appId.
        return arguments?.getString(ARG_APP_ID) ?: ""
    }

    // 使用 onCreateDialog 创建一个标准的对话框（没有 Fragment 容器）
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val options = arrayOf<CharSequence>(
            "🔄 重新加载小游戏 (Reload)",
            "❌ 关闭弹窗 (Close Dialog)"
        )
        
        val builder = AlertDialog.Builder(requireContext())
            .setTitle("小游戏操作")
            .setItems(options) { dialog, which ->
                when (which) {
                    0 -> {
                        // 重新加载小游戏
                        val appId = this.getAppId()
                        // An empty appId only shows a toast, so reloadGame is never called with an
                        // empty id.
                        if (appId.isNotEmpty()) {
                            Log.i(TAG, "reload game: appId=$appId")
                            SdkServiceManager.getMiniGameBridge().reloadGame(appId)
                            Toast.makeText(
                                requireContext(),
                                "已发送 Reload 指令: $appId",
                                Toast.LENGTH_SHORT
                            ).show()
                        } else {
                            Toast.makeText(
                                requireContext(),
                                "appId 为空，无法 Reload",
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    }
                    1 -> {
                        // 关闭弹窗
                        dialog.dismiss()
                    }
                }
            }
            .setNegativeButton("取消") { dialog, _ ->
                dialog.dismiss()
            }
        return builder.create()
    }
}
