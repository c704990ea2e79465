package com.tencent.wxa.extendbase

import com.tencent.wxa.extendbase.storage.IMiniGameMMKVFactory
import org.json.JSONArray
import org.json.JSONObject

/**
 * 小游戏SDK内部接口。
 */
interface IMiniGameSdkInternalInterface {
    /**
     * 上报监控数据
     */
    fun reportInternal(logID: Int, reportVal: String, isImportant: Boolean)

    /**
     * 游戏向原生传入JSEvent事件
     * @param wxaAppID wxaappid
     * @param eventName JSEvent的name字段
     * @param data 回调时[JSONObject]
     */
    fun sendJSEventInternal(wxaAppID: String, eventName: String, data: JSONObject?)

    /**
     * 获取WxaUserID，用于区分用户的唯一id。
     */
    fun getUserIdInternal(): String

    /**
     * 动态设置AJsAPI.setGameActionSheetMenu的Js接口
     */
    fun setGameActionSheetMenuFromJsInternal(appId: String, menuItems: JSONArray)

    /**
     * 调用小游戏的debug页面。
     */
    fun startWxaDebugActivityInternal():Boolean

    /**
     * 获取 mmkv 工厂
     * @return  IMiniGameMMKVFactory
     */
    fun getMiniGameMMKVFactoryInternal(): IMiniGameMMKVFactory?

    /**
     * 调用数据传输接口
     * @param action 请求类型
     * @param params 请求参数
     * @param callback 返回结果的回调，参数为(data, errMsg)
     */
    fun requestDataTransferInternal(action: String, params: Map<String, Any>, callback: (data: String?, errMsg: String?) -> Unit)
}
