package com.tencent.wagameglobal

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.tencent.minigame.wrapper.extendcommon.ClearMiniGameCacheType
import com.tencent.wagameglobal.bridge.SdkServiceManager
import java.util.EnumSet

/**
 * Queries the expected clean size of every cache type one by one and shows
 * the sizes once all callbacks have reported.
 */
@Composable
fun CheckAllCacheSizeDialog(context: Context, onDismiss: () -> Unit) {
    var cacheSizeText by remember { mutableStateOf("正在获取缓存大小...") }
    val scrollState = rememberScrollState()

    // Keyed on Unit, so the sizes are queried once per time the dialog enters composition, not on
    // each recomposition.
    LaunchedEffect(Unit) {
        try {
            val miniGameManager = SdkServiceManager.getMiniGameBridge()

            val allCacheTypes = ClearMiniGameCacheType.entries

            val sizeMap = mutableMapOf<ClearMiniGameCacheType, Long>()
            var completedCount = 0

            allCacheTypes.forEach { cacheType ->
                val singleTypeSet = EnumSet.of(cacheType)
                // Each type is queried on its own so every callback's size belongs to exactly one
                // type; one combined set would report a single sum.
                miniGameManager.calculateExpectCleanSize(singleTypeSet) { result ->
                    val size = result
                    // Callbacks may arrive on different threads
                    synchronized(sizeMap) {
                        sizeMap[cacheType] = size
                        // The text is built only when the last type reports, so if any callback
                        // never fires, the loading message stays.
                        completedCount++
                        if (completedCount == allCacheTypes.size) {
                            // Every type has reported by now, so the 0L fallback only satisfies
                            // the nullable map lookup.
                            val tmpSize = sizeMap[ClearMiniGameCacheType.MINI_GAME_TMP_FILE] ?: 0L
                            val appPackageSize = sizeMap[ClearMiniGameCacheType.MINI_GAME_APP_PACKAGE] ?: 0L
                            val progressSize = sizeMap[ClearMiniGameCacheType.MINI_GAME_PROGRESS] ?: 0L
                            val publicSize = sizeMap[ClearMiniGameCacheType.MINI_GAME_PUBLIC_CACHE] ?: 0L
                            // Only public cache and temp files count as cleanable, the same two
                            // types ClearAllWxaAppTempCacheDialog clears. For example, 3 MB public
                            // plus 1 MB temp gives 4 MB, whatever the package and progress sizes
                            // are.
                            val total = publicSize + tmpSize

                            cacheSizeText = buildString {
                                append("===== 各类缓存大小 =====\n")
                                append("临时文件: ${formatFileSize(tmpSize)}\n")
                                append("代码包: ${formatFileSize(appPackageSize)}\n")
                                append("游戏进度: ${formatFileSize(progressSize)}\n")
                                append("公共缓存: ${formatFileSize(publicSize)}\n")
                                append("\n===== 可清理大小 =====\n")
                                append("公共缓存+临时文件: ${formatFileSize(total)}")
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            cacheSizeText = "获取缓存大小失败: ${e.message}"
        }
    }

    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("checkAllCacheSize - 缓存信息", fontWeight = FontWeight.Bold) },
        text = {
            Column {
                OutlinedTextField(
                    value = cacheSizeText,
                    onValueChange = {},
                    readOnly = true,
                    modifier = Modifier
                        .fillMaxWidth()
                        .horizontalScroll(scrollState)
                )
            }
        },
        confirmButton = {
            TextButton(onClick = onDismiss) {
                Text("确定")
            }
        }
    )
}

/**
 * Clear All Wxa App Temporary Cache Dialog
 * Clears public cache and temp file cache only
 */
@Composable
fun ClearAllWxaAppTempCacheDialog(context: Context, onDismiss: () -> Unit) {
    // Keyed on context and onDismiss so the action never calls an outdated pair.
    val doClear = remember(context, onDismiss) {
        {
            try {
                val miniGameManager = SdkServiceManager.getMiniGameBridge()

                // These match the two types summed as cleanable in CheckAllCacheSizeDialog.
                val cacheTypes = EnumSet.of(
                    ClearMiniGameCacheType.MINI_GAME_PUBLIC_CACHE,
                    ClearMiniGameCacheType.MINI_GAME_TMP_FILE
                )
                miniGameManager.clearCache(cacheTypes)
                Toast.makeText(context, "公用空间缓存和临时文件缓存已清除", Toast.LENGTH_SHORT).show()
                // The dialog closes only after a successful clear; on failure it stays open so the
                // user can retry.
                onDismiss()
            } catch (e: Exception) {
                Toast.makeText(context, "清除失败: ${e.message}", Toast.LENGTH_SHORT).show()
            }
        }
    }

    ApiCallDialog(
        onDismiss = onDismiss,
        title = "clearAllWxaAppTempCache",
        onAction = doClear
    ) {
        Text(
            text = "确定要清除所有小程序临时缓存吗？",
            fontSize = 14.sp
        )
    }
}
