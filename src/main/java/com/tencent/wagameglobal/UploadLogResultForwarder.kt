/*
 * Logs each log-upload result code from the SDK and forwards it to the optional callback as a
 * Boolean that is true only for OK.
 */
package com.tencent.wagameglobal

import android.util.Log
import com.tencent.luggage.wxaapi.UploadLogResultCode
import com.tencent.luggage.wxaapi.UploadLogResultListener

/**
 * 上传日志结果转发器
 *
 * 实现 UploadLogResultListener 接口，将结果转发给回调
 */
class UploadLogResultForwarder(
    private val listener: ((success: Boolean) -> Unit)?
) : UploadLogResultListener {
    override fun onResult(resultCode: UploadLogResultCode) {
        Log.i("MiniGameApi", "requestUploadLogFiles: onResult: $resultCode")
        // With a null listener the result is only logged; every code other than OK reports false.
        listener?.invoke(resultCode == UploadLogResultCode.OK)
    }
}
