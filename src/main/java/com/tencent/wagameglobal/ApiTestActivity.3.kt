package com.tencent.wagameglobal

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.tencent.minigame.wrapper.extendcommon.ClearMiniGameCacheType
import com.tencent.wagameglobal.bridge.SdkServiceManager
import java.util.EnumSet

/**
 * 清除缓存 Dialog
 *
 * 弹出后允许开发者自由选择要清除的缓存类型组合：
 * - [ClearMiniGameCacheType.MINI_GAME_PROGRESS]        小游戏进度
 * - [ClearMiniGameCacheType.MINI_GAME_APP_PACKAGE]     代码包
 * - [ClearMiniGameCacheType.MINI_GAME_PUBLIC_CACHE]    公共缓存
 * - [ClearMiniGameCacheType.MINI_GAME_TMP_FILE]        临时文件
 */
@Composable
fun ClearCacheDialog(context: Context, onDismiss: () -> Unit) {
    // 全部缓存类型列表（顺序即 Dialog 中的展示顺序）
    val cacheTypeOptions = remember {
        listOf(
            ClearMiniGameCacheType.MINI_GAME_PROGRESS to "小游戏进度",
            ClearMiniGameCacheType.MINI_GAME_APP_PACKAGE to "代码包",
            ClearMiniGameCacheType.MINI_GAME_PUBLIC_CACHE to "公共缓存",
            ClearMiniGameCacheType.MINI_GAME_TMP_FILE to "临时文件"
        )
    }

    // 每个缓存类型当前是否被勾选
    val selectedTypes = remember {
        // Every option starts unchecked, so the confirm button begins disabled.
        mutableStateOf(
            cacheTypeOptions.associate { (type, _) -> type to false }
        )
    }

    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("清除缓存") },
        text = {
            Column {
                Text("选择要清除的缓存类型：")

                cacheTypeOptions.forEach { (type, label) ->
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable {
                                // Works on a copy and assigns a new map, because changing the
                                // existing map in place would not change the state value and the
                                // dialog would not redraw.
                                val current = selectedTypesOf(selectedTypes).toMutableMap()
                                // A type missing from the map counts as unchecked, so the first
                                // tap turns it on.
                                current[type] = !(current[type] ?: false)
                                updateSelectedTypes(selectedTypes, current)
                            }
                            .padding(vertical = 4.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // The row click and the checkbox write the same state, so tapping either
                        // toggles the same entry.
                        Checkbox(
                            checked = selectedTypesOf(selectedTypes)[type] ?: false,
                            onCheckedChange = { checked ->
                                val current = selectedTypesOf(selectedTypes).toMutableMap()
                                current[type] = checked
                                updateSelectedTypes(selectedTypes, current)
                            }
                        )
                        Text(label)
                    }
                }
            }
        },
        confirmButton = {
            TextButton(
                onClick = {
                    val toClear = selectedTypesOf(selectedTypes).filterValues { it }.keys
                    if (toClear.isEmpty()) {
                        // Checked again on click even though the button is disabled while nothing
                        // is ticked, so an empty set never reaches EnumSet.copyOf, which throws
                        // IllegalArgumentException for an empty non-EnumSet collection.
                        Toast.makeText(context, "请至少选择一种缓存类型", Toast.LENGTH_SHORT).show()
                        return@TextButton
                    }
                    // 将 Kotlin enum set 转换为 Java EnumSet 传入 SDK
                    val enumSet: EnumSet<ClearMiniGameCacheType> = EnumSet.copyOf(toClear)
                    SdkServiceManager.miniGameBridge.clearCache(enumSet)
                    Toast.makeText(context, "缓存已清除", Toast.LENGTH_SHORT).show()
                    onDismiss()
                },
                enabled = selectedTypesOf(selectedTypes).values.any { it }
            ) {
                Text("确认清除")
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) {
                Text("取消")
            }
        }
    )
}

/**
 * Reading the value during composition makes the caller redraw when it changes.
 */
private fun selectedTypesOf(
    state: MutableState<Map<ClearMiniGameCacheType, Boolean>>
): Map<ClearMiniGameCacheType, Boolean> =
    state.value

private fun updateSelectedTypes(
    state: MutableState<Map<ClearMiniGameCacheType, Boolean>>,
    map: Map<ClearMiniGameCacheType, Boolean>
) {
    // Compose compares by content, so a map equal to the current one causes no redraw.
    state.value = map
}
