package com.tencent.wxa.extendbase.provider

import com.tencent.wxa.extendbase.BaseJsApi

/**
 * runInMainProcess defaults to false; isSync (whether the API answers in its call) defaults to
 * true; equality compares all fields.
 */
data class JsApiDescriptor(
    val jsName: String,
    val apiClass: Class<out BaseJsApi>,
    val runInMainProcess: Boolean = false,
    val isSync: Boolean = true
)
