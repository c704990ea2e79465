package com.tencent.wagameglobal

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.tooling.preview.Preview
import com.tencent.minigame.wrapper.extendcommon.ClearMiniGameCacheType
import com.tencent.wagameglobal.ui.theme.WaGameGlobalTemplateTheme

// Setters that push new values into the mutable state held by the composables of this file.

internal fun apiTestPageLambda2(state: MutableState<ApiTestType?>, type: ApiTestType) {
    state.value = type
}

private fun apiTestPageLambda5(state: MutableState<String>, s: String) {
    state.value = s
}

private fun launchRecordDialogLambda45(state: MutableState<String>, s: String) {
    state.value = s
}

/**
 * Replaces the whole map rather than editing entries in place. The state only notices when its
 * value is assigned, so changes made inside the current map would not trigger recomposition.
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
    // Wrapped in the app theme so the preview draws the page with the theme's styling.
    WaGameGlobalTemplateTheme {
      ApiTestPage()
    }
}
