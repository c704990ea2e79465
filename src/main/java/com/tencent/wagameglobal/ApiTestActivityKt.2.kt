package com.tencent.wagameglobal

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.tencent.wagameglobal.bridge.SdkServiceManager

@Composable
fun ClearCacheByDaysDialog(context: Context, onDismiss: () -> Unit) {
    var daysText by remember { mutableStateOf("7") }
    ApiCallDialog(
        onDismiss,
        "clearCacheByDays",
        {
            // Only input that fails to parse as an Int is rejected here; any parsed value,
            // including zero or a negative number, goes to clearCacheByDays unchanged. Blank input
            // also parses to null.
            val days = daysText.toIntOrNull()
            if (days == null) {
                Toast.makeText(context, "请输入大于等于7的整数", Toast.LENGTH_SHORT).show()
            } else {
                SdkServiceManager.miniGameBridge.clearCacheByDays(days)
                Toast.makeText(context, "已清除超过 $days 天未使用的小游戏缓存", Toast.LENGTH_SHORT).show()
                // Dismissing only on this branch keeps the dialog open after bad input, so the
                // text can be corrected.
                onDismiss()
            }
        },
    ) {
        Text("清除最后启动时间超过指定天数的小游戏缓存。\n\n• 输入天数阈值（必须大于7）\n• 底层调用 clearUnuseWxaAppCache")
        OutlinedTextField(
            value = daysText, onValueChange = { daysText = it }, label = { Text("天数") },
            modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
            singleLine = true,
        )
    }
}

@Composable
fun QueryProfileDialog(context: Context, onDismiss: () -> Unit) {
    var appId by remember { mutableStateOf("") }
    var result by remember { mutableStateOf("") }
    ApiCallDialog(
        onDismiss,
        "queryProfileForAppId",
        {
            if (appId.isBlank()) {
                Toast.makeText(context, "请输入 appId", Toast.LENGTH_SHORT).show()
                // Leaves the confirm callback early, so the dialog stays open and the previous
                // result stays shown.
                return@ApiCallDialog
            }
            val profile = SdkServiceManager.miniGameBridge.queryProfileForAppId(appId)
            // Categories are joined as "first-second" with ", " between them, so (1,2),(3,4) gives
            // "1-2, 3-4".
            result = profile?.let {
                "appId: ${it.appId}\n名称: ${it.nickname}\n头像: ${it.headImgUrl}\n分类: ${it.categories.joinToString { c -> "${c.first}-${c.second}" }}"
            } ?: "未查询到该 appId 的信息"
        },
    ) {
        OutlinedTextField(
            value = appId, onValueChange = { appId = it }, label = { Text("appId") },
            modifier = Modifier.fillMaxWidth(),
        )
        // The read-only result field appears only after the first query, since result starts
        // empty.
        if (result.isNotEmpty()) {
            OutlinedTextField(
                value = result, onValueChange = {}, modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
                readOnly = true,
            )
        }
    }
}
