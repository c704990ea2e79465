/*
 * Looks up a string resource id in the SDK's generated R class by field name, and returns 0 when
 * the class or field is missing.
 */
package com.tencent.wagameglobal.app.bridge

import com.tencent.wagameglobal.bridge.contracts.ISdkResourceBridge

class SourceSdkResourceBridge : ISdkResourceBridge {
    override fun getSdkLanguageResourceId(resName: String): Int {
        return try {
            // R\$string is the binary name of the nested string class, and getInt(null) reads its
            // static field.
            val resClass = Class.forName("$SDK_RESOURCE_PACKAGE.R\$string")
            val field = resClass.getField(resName)
            field.getInt(null)
        } catch (e: Exception) {
            0
        }
    }

    companion object {
        private const val SDK_RESOURCE_PACKAGE = "com.tencent.luggage.wxa.standalone_open_runtime_sdk"
    }
}
