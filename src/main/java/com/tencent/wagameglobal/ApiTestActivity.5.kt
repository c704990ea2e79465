package com.tencent.wagameglobal

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.tencent.wagameglobal.bridge.SdkServiceManager

/**
 * Sets the capsule-show timing: -1 (never use viewProvider, default), 0 (LOADING_RUNTIME_INIT), 1 (LOADING_END).
 * Persisted to SharedPreferences, takes effect on next launch.
 */
@Composable
fun SetCapsuleShowTimingDialog(
    context: Context,
    onDismiss: () -> Unit
) {
    val prefs = context.getSharedPreferences("minigame_config", Context.MODE_PRIVATE)
    // A missing key reads as -1, so a fresh install shows the "no viewProvider" option as current.
    val currentValue = prefs.getInt("capsule_show_timing", -1)
    val options = listOf(
        -1 to "不使用 viewProvider（默认）",
        0 to "LOADING_RUNTIME_INIT",
        1 to "LOADING_END"
    )

    // The confirm button is empty because tapping an option saves it and closes the dialog at
    // once.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {},
        dismissButton = {
            TextButton(onClick = onDismiss) {
                Text(stringResource(R.string.cancel))
            }
        },
        title = { Text(stringResource(R.string.set_capsule_timing_title)) },
        text = {
            Column {
                // Assumes the stored value is -1, 0 or 1, because first() throws when no option
                // matches.
                val current = options.first { it.first == currentValue }
                Text("选择胶囊显示时机（当前：${current.second}）")
                // apply() writes in the background, and the new timing is only read on the next
                // launch, so nothing changes in the running session.
                options.forEach { (value, label) ->
                    TextButton(
                        onClick = {
                            prefs.edit().putInt("capsule_show_timing", value).apply()
                            Toast.makeText(
                                context,
                                "已设置为 $label，重启生效",
                                Toast.LENGTH_SHORT
                            ).show()
                            onDismiss()
                        },
                        modifier = Modifier.fillMaxWidth()
                    ) {
                        // Mark the option that is currently stored
                        Text(if (value == currentValue) "✓ $label" else label)
                    }
                }
            }
        }
    )
}

/**
 * Set container display area ratio (applies to games launched after the call).
 *
 * Takes a float string 0.0~1.0: 1.0 = full screen (default), 0.5 = half screen.
 * Only effective when integrated in DFM mode.
 */
@Composable
fun SetContainerDisplayAreaDialog(
    context: Context,
    onDismiss: () -> Unit
) {
    // Starts at 0.5 (half screen) rather than the 1.0 full-screen default.
    var ratioText by remember { mutableStateOf("0.5") }

    ApiCallDialog(
        onDismiss = onDismiss,
        apiName = "setMiniGameContainerDisplayArea",
        onConfirm = {
            val ratio = ratioText.toFloatOrNull()
            if (ratio == null || ratio < 0f || ratio > 1f) {
                // Rejects unparsable text and values outside 0.0..1.0 inclusive, e.g. "abc" or
                // "1.5".
                Toast.makeText(
                    context,
                    "请输入 0.0 ~ 1.0 之间的数值",
                    Toast.LENGTH_SHORT
                ).show()
                // Returns before the bridge call and onDismiss, so an invalid ratio is never
                // applied.
                return@ApiCallDialog
            }
            SdkServiceManager.miniGameBridge.setWxaContainerDisplayArea(ratio)
            Toast.makeText(
                context,
                "已设置显示区域比例为 $ratio",
                Toast.LENGTH_SHORT
            ).show()
            onDismiss()
        }
    ) {
        Text(
            "设置小游戏容器的显示区域比例，用于半屏/悬浮窗等场景。\n\n" +
                    "• 1.0 = 全屏（默认）\n" +
                    "• 0.5 = 半屏\n" +
                    "• 设置后对后续启动的小游戏生效\n" +
                    "• 仅 DFM 模式下接入时生效"
        )
        OutlinedTextField(
            value = ratioText,
            onValueChange = { ratioText = it },
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 8.dp),
            label = { Text("显示区域比例") },
            singleLine = true
        )
    }
}
