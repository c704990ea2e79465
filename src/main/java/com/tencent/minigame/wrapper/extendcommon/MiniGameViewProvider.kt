/*
 * Lets the host supply its own view for a mini game page, or return null.
 */
package com.tencent.minigame.wrapper.extendcommon

import android.content.Context
import android.view.View

/**
 * 宿主提供给小游戏页面的视图（如自定义顶部栏），params 中带有 "appId"
 */
interface MiniGameViewProvider {
    fun getView(context: Context?, params: HashMap<String, Any?>?): View?
}
