package com.tencent.wagameglobal

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.TextButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import com.tencent.wagameglobal.bridge.SdkServiceManager

// ---------------------------------------------------------------------------
// Individual API dialogs
// ---------------------------------------------------------------------------

@Composable
fun GetTdiUserIdDialog(context: Context, onDismiss: () -> Unit) {
    var result by remember { mutableStateOf("点击 Call 获取 userId") }
    var userId by remember { mutableStateOf("") }
    var hasFetched by remember { mutableStateOf(false) }

    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            // 复用一个按钮：先获取，获取成功后变成"复制到剪贴板"
            if (hasFetched && userId.isNotEmpty()) {
                // Copies the userId saved by the last Call. It is not fetched again.
                TextButton(onClick = {
                    val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    clipboard.setPrimaryClip(ClipData.newPlainText("TDI userId", userId))
                    Toast.makeText(context, "已复制到剪贴板", Toast.LENGTH_SHORT).show()
                }) { Text("Copy") }
            } else {
                // An empty id still sets hasFetched, but the Copy button needs a non-empty userId,
                // so Call stays visible and the fetch can be retried.
                TextButton(onClick = {
                    val id = SdkServiceManager.miniGameBridge.tdiUserId
                    userId = id
                    hasFetched = true
                    result = if (id.isNotEmpty()) "TDI userId: $id" else "未获取到 userId（可能未登录或插件未加载）"
                }) { Text("Call") }
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text("Close") }
        },
        title = { Text("getTdiUserId") },
        text = { Column { Text(text = result) } },
    )
}

@Composable
fun ClearAuthDialog(context: Context, onDismiss: () -> Unit) {
    // Keyed on context and onDismiss so the same lambda is reused across recompositions and
    // rebuilt only when either changes.
    val onClear = remember(context, onDismiss) {
        {
            SdkServiceManager.miniGameBridge.clearAuth()

            // 同时清除持久化缓存
            SpUtil.setAuthCode(context,  "")
            Toast.makeText(context, "登录态已清除", Toast.LENGTH_SHORT).show()
            // Runs only after both the bridge and the stored auth code are cleared, so the dialog
            // closes on the cleared state.
            onDismiss()
        }
    }
    ApiCallDialog(
        onDismiss = onDismiss,
        label = "clearAuth",
        onCall = onClear
    ) { Text("Clear auth state") }
}
