package com.tencent.wagameglobal

import android.os.Build
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.OutlinedTextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.tencent.wagameglobal.bridge.SdkServiceManager
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter

private fun apiTestPageType(state: MutableState<ApiTestType>): ApiTestType = state.value
private fun apiTestPageText(state: MutableState<String>): String = state.value
private fun readLaunchRecordText(state: MutableState<String>): String = state.value
@Composable
fun LaunchRecordDialog(onDismiss: () -> Unit) {
    val resultText = remember { mutableStateOf("点击 Call 获取启动记录") }
    val scrollState = rememberScrollState()
    // The lambda is remembered so the same callback instance survives recomposition.
    val onCall = remember {
        {
            val records = SdkServiceManager.getMiniGameBridge().getMiniGameAppLaunchRecord(true, false)
            // An empty result replaces any earlier output with a placeholder message.
            if (records.isEmpty()) {
                setLaunchRecordText(resultText, "暂无启动记录")
            } else {
                setLaunchRecordText(resultText, "AppId, VersionType, LastLaunchTime\n")
                // Rows are listed oldest launch first. Each row is appended to the text already
                // held in resultText, so the header written above stays first.
                records.sortedBy { it.lastLaunchTime }.forEach { r ->
                    val m = readLaunchRecordText(resultText)
                    setLaunchRecordText(
                        resultText,
                        // java.time needs API 26; older devices get the raw timestamp
                        m + if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            val formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneId.systemDefault())
                            // The division treats lastLaunchTime as nanoseconds since the epoch
                            // and drops the sub-second part. For example,
                            // 1_700_000_000_123_000_000 becomes 1_700_000_000 seconds.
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
    ApiCallDialog(onDismiss = onDismiss, apiName = "getMiniGameAppLaunchRecord", onCall = onCall) {
        val text = readLaunchRecordText(resultText)
        OutlinedTextField(
            value = text,
            onValueChange = {},
            modifier = Modifier.horizontalScroll(scrollState),
            readOnly = true,
        )
    }
}
