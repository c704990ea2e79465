/*
 * Screen states for the game list: Loading, Success with its UI config and banners, or Error,
 * whose flags separate network, auth and data failures, the last two defaulting to false.
 */
package com.tencent.wagameglobal.extendGameList.ui.state

import com.tencent.wagameglobal.extendGameList.data.model.BannerItem
import com.tencent.wagameglobal.extendGameList.data.model.GameListUIConfig

sealed class GameListUiState {
    object Loading : GameListUiState()

    data class Success(
        val config: GameListUIConfig,
        val banners: List<BannerItem>
    ) : GameListUiState()

    data class Error(
        val isNetworkError: Boolean,
        val isAuthError: Boolean = false,
        val isDataError: Boolean = false
    ) : GameListUiState()
}
