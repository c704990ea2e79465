package com.tencent.wagameglobal

import android.annotation.SuppressLint
import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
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
fun CalculateExpectCleanSizeByDaysDialog(context: Context, onDismiss: () -> Unit) {
    // Starts at 7, the smallest days value the help text says takes effect.
    var daysText by remember { mutableStateOf("7") }
    var resultText by remember { mutableStateOf("点击 Call 计算预期可清理大小") }
    val scrollState = rememberScrollState()

    ApiCallDialog(onDismiss, "calculateExpectCleanSizeByDays", onCall = {
        val days = daysText.toIntOrNull()
        if (days == null) {
            Toast.makeText(context, "请输入正确的天数", Toast.LENGTH_SHORT).show()
            // This returns from the onCall lambda only. Empty or non-integer input such as "7.5"
            // leaves resultText and the bridge untouched.
            return@ApiCallDialog
        }
        val bridge = SdkServiceManager.getMiniGameBridge()
        resultText = "计算中..."
        bridge.calculateExpectCleanSizeByDays(days) { size ->
            val effectiveDays = if (days < 7) 7 else days
            // effectiveDays only mirrors the help text's seven-day floor for display. The bridge
            // still receives the raw days value, so input 3 shows 3 as given and 7 as effective.
            resultText = "===== 预期可清理大小 =====" +
                "\n入参天数: ${days} 天" +
                "\n生效天数: ${effectiveDays} 天" +
                "\n预期大小: ${formatFileSize(size)}" +
                "\n字节数: ${size} B"
        }
    }) {
        Text("计算最后启动时间超过指定天数的小游戏缓存合计大小。\n\n" +
                "• 最少 7 天，若输入小于 7 会按 7 天处理\n" +
                "• 与 clearCacheByDays(days) 语义配对\n" +
                "• 底层依赖 SDK 3.3.23+，低版本 SDK 会返回 0")

        OutlinedTextField(
            value = daysText,
            onValueChange = { daysText = it },
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 8.dp),
            label = { Text("days") },
            singleLine = true
        )

        // 轻量结果展示
        OutlinedTextField(
            value = resultText,
            onValueChange = {},
            readOnly = true,
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 8.dp)
                .horizontalScroll(scrollState)
        )
    }
}

/**
 * 格式化文件大小（字节转可读格式）
 */
@SuppressLint("DefaultLocale")
private fun formatFileSize(size: Long): String {
    return when {
        // Each tier divides by another 1024. For example, 1536 gives "1.50 KB" and 5242880 gives
        // "5.00 MB". Negative sizes fall into this bytes branch.
        size < 1024 -> "$size B"
        // String.format uses the default locale, so the decimal separator may be a comma.
        size < 1024 * 1024 -> String.format("%.2f KB", size / 1024.0)
        size < 1024 * 1024 * 1024 -> String.format("%.2f MB", size / (1024.0 * 1024.0))
        else -> String.format("%.2f GB", size / (1024.0 * 1024.0 * 1024.0))
    }
}

// ==================== 小游戏开关查询 ====================

@Composable
fun CheckMiniGameSwitchDialog(context: Context, onDismiss: () -> Unit) {
    var resultText by remember { mutableStateOf("点击 Call 查询开关状态") }

    // A null errorMsg is shown as "-" in the result.
    ApiCallDialog(onDismiss, "checkMiniGameSwitch", onCall = {
        val bridge = SdkServiceManager.getMiniGameBridge()
        resultText = "请求中..."
        bridge.checkMiniGameSwitch { result ->
            resultText = "isEnabled: ${result.isEnabled}" +
                "\nerrorMsg: ${result.errorMsg ?: "-"}"
        }
    }) {
        Text("查询小游戏功能开关状态。\n\n" +
                "• 本地无缓存：请求后台并返回后台下发值\n" +
                "• 缓存在频控内：直接返回缓存值\n" +
                "• 缓存超出频控：重新请求后台\n" +
                "• 请求失败/超时：回退到缓存或默认值")

        OutlinedTextField(
            value = resultText,
            onValueChange = {},
            label = { Text("返回结果") },
            readOnly = true,
            modifier = Modifier.fillMaxWidth().padding(top = 8.dp)
        )
    }
}
