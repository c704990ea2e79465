package com.tencent.wxa.extendbase.provider

/**
 * 模块Provider的基础接口
 */
interface BaseModuleProvider {
    /**
     * 返回当前模块提供的所有 JSAPI 描述
     * 返回空列表表示该模块未向框架声明任何 JSAPI
     */
    fun getJsApis(): List<JsApiDescriptor>
}
