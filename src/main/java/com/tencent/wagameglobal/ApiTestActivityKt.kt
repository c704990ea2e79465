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

// The API test screen. It holds the selected test type and the search text, filters the
// list of tests by the search text, and opens the dialog for the chosen test.
@Composable
fun ApiTestPage(modifier: Modifier = Modifier) {
    // A null value means no dialog is shown. Only one test dialog can be open at a time, because
    // all dialogs share this single state.
    var selectedType by remember { mutableStateOf<ApiTestType?>(null) }
    var searchText by remember { mutableStateOf("") }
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
        // The first element of each pair is both the button label and the text the search matches
        // against. The list order is the display order.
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

    // The filtered list is recomputed only when searchText changes. This works because allTests is
    // remembered and keeps the same contents across recompositions.
    val filteredTests = remember(searchText) {
        // Blank text, whether empty or only spaces, shows every test instead of filtering on
        // whitespace.
        if (searchText.isBlank()) {
            allTests
        } else {
            // The match is a case-insensitive substring test on the display name. For example,
            // "cache" keeps clearCache, clearCacheByDays, checkAllCacheSize and
            // clearAllWxaAppTempCache. If nothing matches, the list is empty.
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
        // weight(1f) makes the list fill the height left below the search field, so it scrolls
        // inside the column.
        LazyColumn(modifier = Modifier.fillMaxWidth().weight(1f)) {
            items(filteredTests.size) { index ->
                val (displayName, testType) = filteredTests[index]

                // A tap only records the chosen type. The dialog itself is composed after the
                // column, further down.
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
            // Every dialog gets a dismiss callback that resets selectedType to null. That reset
            // removes the dialog from composition and returns to the list.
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
