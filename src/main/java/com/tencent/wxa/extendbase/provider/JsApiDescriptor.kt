package com.tencent.wxa.extendbase.provider

import com.tencent.wxa.extendbase.BaseJsApi

/**
 * runInMainProcess defaults to false; equality compares all three fields.
 */
data class JsApiDescriptor(
    val jsName: String,
    val apiClass: Class<out BaseJsApi>,
    val runInMainProcess: Boolean = false
)
