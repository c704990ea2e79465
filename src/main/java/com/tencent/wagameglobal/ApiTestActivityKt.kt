/*
 * Builds a Compose test screen that lists calls into the mini-game bridge, narrows the list by
 * search text and opens one dialog for the chosen call. ApiTestPage keeps the chosen ApiTestType
 * in state, and every dialog gets a callback that sets it back to null, which removes the dialog.
 * Most dialogs wrap ApiCallDialog, whose confirm button runs the call and leaves the dialog open.
 * Each dialog then closes itself through onDismiss or shows its result in a read-only text field.
 * Asynchronous bridge results arrive through callbacks that write into remembered state, which
 * redraws the dialog, and formatFileSize turns their byte counts into readable text.
 */
package com.tencent.wagameglobal

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import kotlin.text.contains
import kotlin.text.isBlank
import android.content.Context
import android.widget.Toast
import com.tencent.wagameglobal.bridge.SdkServiceManager
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.AlertDialog
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.rememberScrollState
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.tencent.minigame.wrapper.extendcommon.ClearMiniGameCacheType
import java.util.EnumSet
import android.annotation.SuppressLint
import androidx.compose.foundation.clickable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.tooling.preview.Preview
import com.tencent.wagameglobal.ui.theme.WaGameGlobalTemplateTheme

// The API test screen. It holds the selected test type and the search text, filters the
// list of tests by the search text, and opens the dialog for the chosen test.
@Composable
fun ApiTestPage(modifier: Modifier = Modifier) {
    // A null value means no dialog is open, and each dialog's onDismiss sets it back to null.
    var selectedType by remember { mutableStateOf<ApiTestType?>(null) }
    var searchText by remember { mutableStateOf("") }
    // This Context comes from the composition and is passed to the dialogs, which use it for Toast
    // messages and, in one case, SharedPreferences.
    val context = LocalContext.current

    // 已支持的测试项集合（当前未使用）
    setOf(
        ApiTestType.GET_MINI_GAME_APP_LAUNCH_RECORD,
        ApiTestType.CLEAR_CACHE,
        ApiTestType.CLEAR_CACHE_BY_DAYS,
        ApiTestType.QUERY_PROFILE_FOR_APP_ID,
        ApiTestType.CHECK_ALL_CACHE_SIZE,
        ApiTestType.CLEAR_ALL_WXA_APP_TEMP_CACHE,
        ApiTestType.SET_MAX_PROCESS_NUM,
        ApiTestType.CALCULATE_EXPECT_CLEAN_SIZE_BY_DAYS
    )

    // 所有测试项
    val allTests = remember {
        // Each pair holds the label shown on the button, which is also the text the search matches
        // against, and the test it opens. The list order is the display order, and remember builds
        // the list only once.
        listOf(
            "getMiniGameAppLaunchRecord" to ApiTestType.GET_MINI_GAME_APP_LAUNCH_RECORD,
            "clearCache" to ApiTestType.CLEAR_CACHE,
            "clearCacheByDays" to ApiTestType.CLEAR_CACHE_BY_DAYS,
            "queryProfileForAppId" to ApiTestType.QUERY_PROFILE_FOR_APP_ID,
            "getTdiUserId" to ApiTestType.GET_TDI_USER_ID,
            "clearAuth" to ApiTestType.CLEAR_AUTH,
            "setMaxProcessNum" to ApiTestType.SET_MAX_PROCESS_NUM,
            "setCapsuleShowTiming" to ApiTestType.SET_CAPSULE_SHOW_TIMING,
            "setMiniGameContainerDisplayArea" to ApiTestType.SET_CONTAINER_DISPLAY_AREA,
            "checkAllCacheSize" to ApiTestType.CHECK_ALL_CACHE_SIZE,
            "clearAllWxaAppTempCache" to ApiTestType.CLEAR_ALL_WXA_APP_TEMP_CACHE,
            "checkMiniGameSwitch" to ApiTestType.CHECK_MINI_GAME_SWITCH,
            "calculateExpectCleanSizeByDays" to ApiTestType.CALCULATE_EXPECT_CLEAN_SIZE_BY_DAYS
        )
    }

    // Keyed on searchText, so the filter runs again only when the text changes.
    val filteredTests = remember(searchText) {
        // Blank includes whitespace-only input, so typing just spaces still shows every test.
        if (searchText.isBlank()) {
            allTests
        } else {
            // A case-insensitive substring match on the label. For example, "cache" keeps
            // clearCache, clearCacheByDays, checkAllCacheSize and clearAllWxaAppTempCache.
            allTests.filter { it.first.contains(searchText, ignoreCase = true) }
        }
    }

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // 搜索框
        OutlinedTextField(
            value = searchText,
            onValueChange = { searchText = it },
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = 8.dp),
            label = { Text("搜索") },
            singleLine = true
        )
        // weight(1f) gives the list the height left below the search field, so the list scrolls
        // while the field stays in place.
        LazyColumn(modifier = Modifier.fillMaxWidth().weight(1f)) {
            items(filteredTests.size) { index ->
                val (displayName, testType) = filteredTests[index]

                // A click only records the type; the dialog itself is drawn by the selectedType
                // block after the Column.
                TextButton(
                    onClick = {
                        selectedType = testType
                    },
                    modifier = Modifier.wrapContentWidth()
                ) {
                    Text(
                        text = displayName,
                        modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp)
                    )
                }
                Spacer(modifier = Modifier.height(4.dp))
            }
        }
    }

    // 显示对应的对话框
    selectedType?.let { type ->
        when (type) {
            // Each branch passes a callback that clears selectedType, so dismissing or finishing a
            // dialog removes it on the next recomposition.
            ApiTestType.GET_MINI_GAME_APP_LAUNCH_RECORD -> {
                LaunchRecordDialog { selectedType = null }
            }
            ApiTestType.CLEAR_CACHE -> {
                ClearCacheDialog(context) { selectedType = null }
            }
            ApiTestType.CLEAR_CACHE_BY_DAYS -> {
                ClearCacheByDaysDialog(context) { selectedType = null }
            }
            ApiTestType.QUERY_PROFILE_FOR_APP_ID -> {
                QueryProfileDialog(context) { selectedType = null }
            }
            ApiTestType.GET_TDI_USER_ID -> {
                GetTdiUserIdDialog(context) { selectedType = null }
            }
            ApiTestType.CLEAR_AUTH -> {
                ClearAuthDialog(context) { selectedType = null }
            }
            ApiTestType.SET_MAX_PROCESS_NUM -> {
                SetMaxProcessNumDialog(context) { selectedType = null }
            }
            ApiTestType.SET_CAPSULE_SHOW_TIMING -> {
                SetCapsuleShowTimingDialog(context) { selectedType = null }
            }
            ApiTestType.SET_CONTAINER_DISPLAY_AREA -> {
                SetContainerDisplayAreaDialog(context) { selectedType = null }
            }
            ApiTestType.CHECK_ALL_CACHE_SIZE -> {
                CheckAllCacheSizeDialog(context) { selectedType = null }
            }
            ApiTestType.CLEAR_ALL_WXA_APP_TEMP_CACHE -> {
                ClearAllWxaAppTempCacheDialog(context) { selectedType = null }
            }
            ApiTestType.CHECK_MINI_GAME_SWITCH -> {
                CheckMiniGameSwitchDialog(context) { selectedType = null }
            }
            ApiTestType.CALCULATE_EXPECT_CLEAN_SIZE_BY_DAYS -> {
                CalculateExpectCleanSizeByDaysDialog(context) { selectedType = null }
            }
        }
    }
}

@Composable
fun ClearCacheByDaysDialog(context: Context, onDismiss: () -> Unit) {
    // Starts at "7", so pressing Call without editing sends 7.
    var daysText by remember { mutableStateOf("7") }
    ApiCallDialog(
        onDismiss,
        "clearCacheByDays",
        {
            // toIntOrNull gives null for empty, decimal or non-numeric input, such as "7.5". In
            // that case a Toast is shown and the dialog stays open. Any integer, including one
            // below 7, goes on to the bridge.
            val days = daysText.toIntOrNull()
            if (days == null) {
                Toast.makeText(context, "请输入大于等于7的整数", Toast.LENGTH_SHORT).show()
            } else {
                SdkServiceManager.getMiniGameBridge().clearCacheByDays(days)
                Toast.makeText(context, "已清除超过 $days 天未使用的小游戏缓存", Toast.LENGTH_SHORT).show()
                // The dialog closes only after a successful call, because ApiCallDialog's confirm
                // button never closes it by itself.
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
    // Both fields survive recomposition through remember, but they reset once the dialog leaves
    // the composition.
    var appId by remember { mutableStateOf("") }
    var result by remember { mutableStateOf("") }
    ApiCallDialog(
        onDismiss,
        "queryProfileForAppId",
        {
            // A blank appId shows a Toast, and return@ApiCallDialog leaves only this onCall
            // lambda, so the dialog stays open.
            if (appId.isBlank()) {
                Toast.makeText(context, "请输入 appId", Toast.LENGTH_SHORT).show()
                return@ApiCallDialog
            }
            val profile = SdkServiceManager.getMiniGameBridge().queryProfileForAppId(appId)
            // A null profile becomes a fixed message. Categories are joined with the default ", "
            // separator, so the pairs (a, b) and (c, d) give "a-b, c-d".
            result = profile?.let {
                "appId: ${it.appId}\n名称: ${it.nickname}\n头像: ${it.headImgUrl}\n分类: ${it.categories.joinToString { c -> "${c.first}-${c.second}" }}"
            } ?: "未查询到该 appId 的信息"
        },
    ) {
        OutlinedTextField(
            value = appId, onValueChange = { appId = it }, label = { Text("appId") },
            modifier = Modifier.fillMaxWidth(),
        )
        // The result field appears only after a first call has filled in result.
        if (result.isNotEmpty()) {
            OutlinedTextField(
                value = result, onValueChange = {}, modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
                readOnly = true,
            )
        }
    }
}

// Dialog that lets the user choose the maximum number of processes and saves the choice.
@Composable
fun SetMaxProcessNumDialog(
    context: Context,
    onDismiss: () -> Unit
) {
    // The preferences are read again on every recomposition rather than remembered, so the value
    // shown is whatever is stored now.
    val sp = context.getSharedPreferences("minigame_config", android.content.Context.MODE_PRIVATE)
    // If the key has never been written, the stored value counts as 2.
    val currentValue = sp.getInt("max_process_num", 2)

    // confirmButton is empty because picking a number both saves it and closes the dialog.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {},
        dismissButton = { TextButton(onClick = onDismiss) { Text("取消") } },
        title = { Text("设置数据上报限频") },
        text = {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text("选择最大进程数（当前值：$currentValue）")
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 16.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Offers the values 1 through 5. apply() writes the preference asynchronously,
                    // and the Toast says the value takes effect only after a restart.
                    for (i in 1..5) {
                        TextButton(
                            onClick = {
                                sp.edit().putInt("max_process_num", i).apply()
                                Toast.makeText(
                                    context,
                                    "已设置为 $i，重启生效",
                                    Toast.LENGTH_SHORT
                                ).show()
                                onDismiss()
                            }
                        ) {
                            Text(i.toString())
                        }
                    }
                }
            }
        }
    )
}

/**
 * Queries the expected clean size of every cache type one by one and shows
 * the sizes once all callbacks have reported.
 */
@Composable
fun CheckAllCacheSizeDialog(context: Context, onDismiss: () -> Unit) {
    var cacheSizeText by remember { mutableStateOf("正在获取缓存大小...") }
    val scrollState = rememberScrollState()

    // The Unit key runs this block once when the dialog enters the composition, and not on later
    // recompositions.
    LaunchedEffect(Unit) {
        try {
            val miniGameManager = SdkServiceManager.getMiniGameBridge()

            val allCacheTypes = ClearMiniGameCacheType.entries

            val sizeMap = mutableMapOf<ClearMiniGameCacheType, Long>()
            // Counts the callbacks that have reported. Both this count and sizeMap are changed
            // only while holding the sizeMap lock.
            var completedCount = 0

            allCacheTypes.forEach { cacheType ->
                val singleTypeSet = EnumSet.of(cacheType)
                // Each call gets a one-element EnumSet, so each callback reports the size of
                // exactly one cache type.
                miniGameManager.calculateExpectCleanSize(singleTypeSet) { result ->
                    val size = result
                    // Callbacks may arrive on different threads
                    synchronized(sizeMap) {
                        sizeMap[cacheType] = size
                        completedCount++
                        if (completedCount == allCacheTypes.size) {
                            // Runs only in the callback that brings the count up to the number of
                            // cache types. A type with no entry in the map counts as 0L.
                            val tmpSize = sizeMap[ClearMiniGameCacheType.MINI_GAME_TMP_FILE] ?: 0L
                            val appPackageSize = sizeMap[ClearMiniGameCacheType.MINI_GAME_APP_PACKAGE] ?: 0L
                            val progressSize = sizeMap[ClearMiniGameCacheType.MINI_GAME_PROGRESS] ?: 0L
                            val publicSize = sizeMap[ClearMiniGameCacheType.MINI_GAME_PUBLIC_CACHE] ?: 0L
                            // The cleanable total adds only public cache and temp files, the two
                            // types that ClearAllWxaAppTempCacheDialog clears.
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
            // Catches only exceptions thrown while the calls are being issued. If a callback never
            // arrives, the text stays on its loading message.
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
    // remember keeps the same lambda across recompositions and rebuilds it only when context or
    // onDismiss changes.
    val doClear = remember(context, onDismiss) {
        {
            try {
                val miniGameManager = SdkServiceManager.getMiniGameBridge()

                // Clears only the public cache and temp files. App packages and game progress are
                // left in place.
                val cacheTypes = EnumSet.of(
                    ClearMiniGameCacheType.MINI_GAME_PUBLIC_CACHE,
                    ClearMiniGameCacheType.MINI_GAME_TMP_FILE
                )
                miniGameManager.clearCache(cacheTypes)
                Toast.makeText(context, "公用空间缓存和临时文件缓存已清除", Toast.LENGTH_SHORT).show()
                onDismiss()
            } catch (e: Exception) {
                // On failure the exception message is shown and the dialog stays open, so the call
                // can be tried again.
                Toast.makeText(context, "清除失败: ${e.message}", Toast.LENGTH_SHORT).show()
            }
        }
    }

    ApiCallDialog(
        onDismiss = onDismiss,
        title = "clearAllWxaAppTempCache",
        onCall = doClear
    ) {
        Text(
            text = "确定要清除所有小程序临时缓存吗？",
            fontSize = 14.sp
        )
    }
}

@Composable
fun CalculateExpectCleanSizeByDaysDialog(context: Context, onDismiss: () -> Unit) {
    var daysText by remember { mutableStateOf("7") }
    // Holds the text shown in the result field. It starts as a prompt, becomes a progress message
    // on each call and is replaced by the callback.
    var resultText by remember { mutableStateOf("点击 Call 计算预期可清理大小") }
    val scrollState = rememberScrollState()

    ApiCallDialog(onDismiss, "calculateExpectCleanSizeByDays", onCall = {
        val days = daysText.toIntOrNull()
        if (days == null) {
            Toast.makeText(context, "请输入正确的天数", Toast.LENGTH_SHORT).show()
            return@ApiCallDialog
        }
        val bridge = SdkServiceManager.getMiniGameBridge()
        resultText = "计算中..."
        bridge.calculateExpectCleanSizeByDays(days) { size ->
            val effectiveDays = if (days < 7) 7 else days
            // effectiveDays is used only for display, as days raised to at least 7: an input of 3
            // shows 7, and 10 shows 10. The bridge still receives the raw days. If Call is pressed
            // several times, the last callback to arrive sets the text.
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
    // Uses binary units. 512 gives "512 B", 1536 gives "1.50 KB", and 5368709120 gives "5.00 GB".
    // Negative sizes fall into the bytes branch.
    return when {
        size < 1024 -> "$size B"
        // String.format uses the default locale, so the decimal separator can be a comma; the lint
        // warning about this is suppressed on the function.
        size < 1024 * 1024 -> String.format("%.2f KB", size / 1024.0)
        // 1024 * 1024 * 1024 is evaluated as an Int, which is 1073741824 and still fits, before it
        // is compared with the Long size.
        size < 1024 * 1024 * 1024 -> String.format("%.2f MB", size / (1024.0 * 1024.0))
        else -> String.format("%.2f GB", size / (1024.0 * 1024.0 * 1024.0))
    }
}

// ==================== 小游戏开关查询 ====================

@Composable
fun CheckMiniGameSwitchDialog(context: Context, onDismiss: () -> Unit) {
    var resultText by remember { mutableStateOf("点击 Call 查询开关状态") }

    // The progress text is set before the request, so it stays visible until the callback replaces
    // it.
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

@Composable
fun ApiItem(title: String = "", onClick: () -> Unit = {}) {
    // The clickable modifier covers the whole full-width row, not just the text, so a tap anywhere
    // in the row runs onClick.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = androidx.compose.ui.Alignment.CenterVertically
    ) {
        Text(
            text = title,
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 24.dp)
        )
    }
}

@Composable
fun ApiCallDialog(
    onDismiss: () -> Unit = {},
    title: String = "",
    onCall: () -> Unit = {},
    content : @Composable () -> Unit = {}
) {
    // Tapping outside the dialog or pressing back calls onDismiss, the same as the dismiss button.
    // The confirm button only runs onCall and does not close the dialog, so the caller must hide
    // it.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(
                onClick = onCall
            ) {
                Text("发起调用")
            }
        },
        dismissButton = {
            TextButton(
                onClick = onDismiss
            ) {
                Text("取消")
            }
        },
        title = {
            Text(title)
        },
        text = {
            Column(
                horizontalAlignment = Alignment.Start
            ) {
                // Content is placed in a Column, so callers can pass several children and they
                // stack vertically, aligned to the start.
                content()
            }
        }
    )
}

// Setters that push new values into the mutable state held by the composables of this file.

internal fun apiTestPageLambda2(state: MutableState<ApiTestType?>, type: ApiTestType) {
    // Writing a new value to a MutableState makes the composables that read it recompose.
    state.value = type
}

private fun apiTestPageLambda5(state: MutableState<String>, s: String) {
    state.value = s
}

private fun launchRecordDialogLambda45(state: MutableState<String>, s: String) {
    state.value = s
}

/**
 * The whole map is replaced rather than changed in place, so the state sees a new value. Under the
 * default structural equality policy, assigning an equal map does not trigger recomposition.
 */
private fun clearCacheDialogLambda55(state: MutableState<Map<ClearMiniGameCacheType, Boolean>>, map: Map<ClearMiniGameCacheType, Boolean>) {
    state.value = map
}

private fun clearCacheByDaysDialogLambda59(state: MutableState<String>, s: String) {
    state.value = s
}

private fun queryProfileDialogLambda65(state: MutableState<String>, s: String) {
    state.value = s
}

private fun queryProfileDialogLambda68(state: MutableState<String>, s: String) {
    state.value = s
}

private fun getTdiUserIdDialogLambda75(state: MutableState<String>, s: String) {
    state.value = s
}

private fun getTdiUserIdDialogLambda78(state: MutableState<String>, s: String) {
    state.value = s
}

private fun setContainerDisplayAreaDialogLambda90(state: MutableState<String>, s: String) {
    state.value = s
}

private fun checkAllCacheSizeDialogLambda96(state: MutableState<String>, s: String) {
    state.value = s
}

private fun calculateExpectCleanSizeByDaysDialogLambda104(state: MutableState<String>, s: String) {
    state.value = s
}

private fun calculateExpectCleanSizeByDaysDialogLambda107(state: MutableState<String>, s: String) {
    state.value = s
}

private fun checkMiniGameSwitchDialogLambda114(state: MutableState<String>, s: String) {
    state.value = s
}

@Preview(showBackground = true)
@Composable
fun GreetingPreview() {
    // Shows only the list and search field, because selectedType starts as null and no dialog is
    // open.
    WaGameGlobalTemplateTheme {
      ApiTestPage()
    }
}
