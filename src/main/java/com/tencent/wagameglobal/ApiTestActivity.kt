/*
 * Developer screen that hosts ApiTestPage inside a scaffold with a back arrow, plus dialog
 * composables that each exercise one mini-game bridge call or setting. Dialog state lives in
 * remembered mutableStateOf values, read and written either directly or through small helper
 * functions. Replacing a state value is what makes Compose redraw a dialog. Several dialogs act on
 * the bridge at once, such as clearAuth, clearCache and setWxaContainerDisplayArea. The capsule
 * timing dialog only writes the "minigame_config" preferences, which its toast says take effect
 * after a restart. Toasts report each outcome back to the user.
 */
package com.tencent.wagameglobal

import android.graphics.Color
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.SystemBarStyle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.TopAppBar
import androidx.compose.ui.Modifier
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import com.tencent.wagameglobal.ui.theme.WaGameGlobalTemplateTheme
import android.os.Build
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.OutlinedTextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import com.tencent.wagameglobal.bridge.SdkServiceManager
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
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
import androidx.compose.ui.Alignment
import androidx.compose.ui.unit.dp
import com.tencent.minigame.wrapper.extendcommon.ClearMiniGameCacheType
import java.util.EnumSet
import android.content.ClipData
import android.content.ClipboardManager
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.res.stringResource

/**
 * The opt-in covers TopAppBar, which Material 3 marks as experimental.
 */
@OptIn(ExperimentalMaterial3Api::class)
class ApiTestActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Transparent light system bars let content draw edge to edge; the Scaffold's innerPadding
        // is then applied to the page so it stays clear of those bars.
        enableEdgeToEdge(SystemBarStyle.light(Color.TRANSPARENT, Color.TRANSPARENT))
        setContent {
            WaGameGlobalTemplateTheme(false) {
                Scaffold(
                    modifier = Modifier.fillMaxSize(),
                    topBar = {
                        TopAppBar(
                            title = {
                                Text(title.toString())
                            },
                            navigationIcon = {
                                IconButton(onClick = { finish() }) {
                                    Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "返回")
                                }
                            },

                        )
                    }) { innerPadding ->
                    ApiTestPage(Modifier.fillMaxSize().padding(innerPadding).padding(horizontal = 16.dp))
                }
            }
        }
    }

}

private fun apiTestPageType(state: MutableState<ApiTestType>): ApiTestType = state.value
private fun apiTestPageText(state: MutableState<String>): String = state.value
/**
 * Thin read and write wrappers over state.value. A read during composition subscribes the caller,
 * and a write schedules recomposition.
 */
private fun readLaunchRecordText(state: MutableState<String>): String = state.value
private fun setLaunchRecordText(state: MutableState<String>, text: String) {
    state.value = text
}
@Composable
fun LaunchRecordDialog(onDismiss: () -> Unit) {
    // The prompt is only the initial text and is replaced on the first Call.
    val resultText = remember { mutableStateOf("点击 Call 获取启动记录") }
    val scrollState = rememberScrollState()
    // The call lambda is remembered once. It stays valid because the only state it touches is
    // resultText, which is itself remembered and keeps the same state object.
    val onCall = remember {
        {
            val records = SdkServiceManager.getMiniGameBridge().getMiniGameAppLaunchRecord(true, false)
            // An empty record list gives a single placeholder line. Otherwise a header row is
            // written first, and each record appends one comma-separated line.
            if (records.isEmpty()) {
                setLaunchRecordText(resultText, "暂无启动记录")
            } else {
                setLaunchRecordText(resultText, "AppId, VersionType, LastLaunchTime\n")
                // Records are sorted by lastLaunchTime ascending, so the oldest launch is listed
                // first. Each pass reads the text so far and writes it back with one more line.
                records.sortedBy { it.lastLaunchTime }.forEach { r ->
                    val m = readLaunchRecordText(resultText)
                    setLaunchRecordText(
                        resultText,
                        // java.time needs API 26; older devices get the raw timestamp
                        m + if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            val formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneId.systemDefault())
                            // lastLaunchTime is divided by 1,000,000,000, so it is treated as
                            // nanoseconds and the remainder is dropped. For example,
                            // 1,700,000,000,500,000,000 becomes 1,700,000,000 seconds, which is
                            // then formatted in the device's time zone.
                            val dateStr = formatter.format(Instant.ofEpochSecond(r.lastLaunchTime / 1000000000))
                            "${r.appId}, ${r.versionType}, $dateStr\n"
                        } else {
                            "${r.appId}, ${r.versionType}, ${r.lastLaunchTime}\n"
                        },
                    )
                }
            }
        }
    }
    // ApiCallDialog receives the remembered call. Its content reads resultText, so every write
    // during the call redraws the field.
    ApiCallDialog(onDismiss = onDismiss, title = "getMiniGameAppLaunchRecord", onCall = onCall) {
        val text = readLaunchRecordText(resultText)
        // The field is read-only with a no-op onValueChange; horizontal scrolling lets lines wider
        // than the dialog be scrolled sideways.
        OutlinedTextField(
            value = text,
            onValueChange = {},
            modifier = Modifier.horizontalScroll(scrollState),
            readOnly = true,
        )
    }
}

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
        // Every type starts unchecked, so the confirm button opens disabled.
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
                                // The read-only map is copied, the entry is flipped, and the
                                // result is stored as a new map; assigning a new value to the
                                // state is what triggers recomposition. A key absent from the map
                                // counts as unchecked.
                                val current = selectedTypesOf(selectedTypes).toMutableMap()
                                current[type] = !(current[type] ?: false)
                                updateSelectedTypes(selectedTypes, current)
                            }
                            .padding(vertical = 4.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // The checkbox and the row click edit the same entry, so either one
                        // toggles the type.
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
                        // Besides the disabled button, this empty check guards EnumSet.copyOf,
                        // which throws IllegalArgumentException for an empty collection that is
                        // not already an EnumSet.
                        Toast.makeText(context, "请至少选择一种缓存类型", Toast.LENGTH_SHORT).show()
                        return@TextButton
                    }
                    // 将 Kotlin enum set 转换为 Java EnumSet 传入 SDK
                    val enumSet: EnumSet<ClearMiniGameCacheType> = EnumSet.copyOf(toClear)
                    SdkServiceManager.getMiniGameBridge().clearCache(enumSet)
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
 * Accessors for the checkbox state. Both dialog handlers replace the whole map through
 * updateSelectedTypes rather than mutating it.
 */
private fun selectedTypesOf(
    state: MutableState<Map<ClearMiniGameCacheType, Boolean>>
): Map<ClearMiniGameCacheType, Boolean> =
    state.value

private fun updateSelectedTypes(
    state: MutableState<Map<ClearMiniGameCacheType, Boolean>>,
    map: Map<ClearMiniGameCacheType, Boolean>
) {
    state.value = map
}

// ---------------------------------------------------------------------------
// Individual API dialogs
// ---------------------------------------------------------------------------

@Composable
fun GetTdiUserIdDialog(context: Context, onDismiss: () -> Unit) {
    // result is the text shown, userId is the last fetched id, and hasFetched records whether Call
    // has run at least once.
    var result by remember { mutableStateOf("点击 Call 获取 userId") }
    var userId by remember { mutableStateOf("") }
    var hasFetched by remember { mutableStateOf(false) }

    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            // 复用一个按钮：先获取，获取成功后变成"复制到剪贴板"
            if (hasFetched && userId.isNotEmpty()) {
                // Copy puts the fetched id on the system clipboard under the label "TDI userId".
                TextButton(onClick = {
                    val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    clipboard.setPrimaryClip(ClipData.newPlainText("TDI userId", userId))
                    Toast.makeText(context, "已复制到剪贴板", Toast.LENGTH_SHORT).show()
                }) { Text("Copy") }
            } else {
                // Call stores the id and sets the fetched flag. If the id is empty, the Copy
                // condition still fails and the button stays Call, so the user can retry.
                TextButton(onClick = {
                    val id = SdkServiceManager.getMiniGameBridge().getTdiUserId()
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
    // Keyed on context and onDismiss, so the lambda is rebuilt if either changes and never calls
    // an outdated dismiss.
    val onClear = remember(context, onDismiss) {
        {
            // Same order as the admin logout: clear the bridge's auth, then blank the stored auth
            // code, but this dialog stays on the current screen.
            SdkServiceManager.getMiniGameBridge().clearAuth()

            // 同时清除持久化缓存
            SpUtil.setAuthCode(context,  "")
            Toast.makeText(context, "登录态已清除", Toast.LENGTH_SHORT).show()
            onDismiss()
        }
    }
    ApiCallDialog(
        onDismiss = onDismiss,
        title = "clearAuth",
        onCall = onClear
    ) { Text("Clear auth state") }
}

/**
 * Sets the capsule-show timing: -1 (never use viewProvider, default), 0 (LOADING_RUNTIME_INIT), 1 (LOADING_END).
 * Persisted to SharedPreferences, takes effect on next launch.
 */
@Composable
fun SetCapsuleShowTimingDialog(
    context: Context,
    onDismiss: () -> Unit
) {
    // The stored value is read on each composition; -1 is the fallback when the key has never been
    // written.
    val prefs = context.getSharedPreferences("minigame_config", Context.MODE_PRIVATE)
    val currentValue = prefs.getInt("capsule_show_timing", -1)
    val options = listOf(
        -1 to "不使用 viewProvider（默认）",
        0 to "LOADING_RUNTIME_INIT",
        1 to "LOADING_END"
    )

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
                // current is the option pair whose number matches the stored value, and its label
                // goes into the header line.
                val current = options.first { it.first == currentValue }
                Text("选择胶囊显示时机（当前：${current.second}）")
                // Each option writes its number with apply, which saves asynchronously, and then
                // closes the dialog. The check mark only reflects the value read when the dialog
                // was composed.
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
    // The input starts as "0.5" and is kept as raw text; it is only parsed when Call is pressed.
    var ratioText by remember { mutableStateOf("0.5") }

    ApiCallDialog(
        onDismiss = onDismiss,
        title = "setMiniGameContainerDisplayArea",
        onCall = {
            val ratio = ratioText.toFloatOrNull()
            if (ratio == null || ratio < 0f || ratio > 1f) {
                // Text that fails to parse or falls outside 0 to 1 is rejected. For example, "abc"
                // and "1.5" both show this toast, while "1" parses to 1.0 and passes.
                Toast.makeText(
                    context,
                    "请输入 0.0 ~ 1.0 之间的数值",
                    Toast.LENGTH_SHORT
                ).show()
                // Returns from the onCall lambda only, leaving the dialog open so the value can be
                // corrected.
                return@ApiCallDialog
            }
            SdkServiceManager.getMiniGameBridge().setWxaContainerDisplayArea(ratio)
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
        // Each keystroke replaces ratioText, which recomposes the field with the new text.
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
