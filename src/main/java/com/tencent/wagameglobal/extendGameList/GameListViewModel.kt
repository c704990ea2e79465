/*
 * Holds the game list screen's state and launches games from it. loadInitData fills the page
 * state, the game list, the paging flag, the recent games and an optional preload config from one
 * repository call. loadMoreGames then appends further pages, starting at page 2. launchGame hands
 * a game to the mini-game API and reacts to its callback: a success moves the game into the recent
 * list, and some failures raise one-shot error events. Lasting state is kept in StateFlows, and
 * one-shot signals go out through SharedFlows that have no replay.
 */
package com.tencent.wagameglobal.extendGameList

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.tencent.minigame.wrapper.extendcommon.GetAuthCodeCallback
import com.tencent.minigame.wrapper.extendcommon.LaunchGameListener
import com.tencent.minigame.wrapper.extendcommon.LaunchGameResult
import com.tencent.wagameglobal.extendGameList.GameListReport.Action
import com.tencent.wagameglobal.extendGameList.GameListReport.UiArea
import com.tencent.wagameglobal.extendGameList.data.AuthException
import com.tencent.wagameglobal.extendGameList.data.DataException
import com.tencent.wagameglobal.extendGameList.data.GameDataTransferException
import com.tencent.wagameglobal.extendGameList.data.GameListRepository
import com.tencent.wagameglobal.extendGameList.data.model.GameItem
import com.tencent.wagameglobal.extendGameList.data.model.PreloadConf
import com.tencent.wagameglobal.extendGameList.ui.state.GameListUiState
import com.tencent.wagameglobal.extendGameList.ui.state.PagingState
import java.io.IOException
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class GameListViewModel(private val repository: GameListRepository) : ViewModel() {

    companion object {
        private const val TAG = "GameListViewModel"
        /**
         * Launch result code that emits launchTooFastError; it is still reported as a failed
         * launch.
         */
        private const val LAUNCH_IN_SHORT_TIME = 10009
        private const val RECENT_MAX_SIZE = 8
        private const val LAUNCH_AUTH_FAILED_PREFIX = "auth failed"  // LaunchGameResult msg 前缀，标识授权失效
    }

    private val _uiState = MutableStateFlow<GameListUiState>(GameListUiState.Loading)
    val uiState: StateFlow<GameListUiState> = _uiState.asStateFlow()

    private val _games = MutableStateFlow<List<GameItem>>(emptyList())
    val games: StateFlow<List<GameItem>> = _games.asStateFlow()

    private val _pagingState = MutableStateFlow<PagingState>(PagingState.Idle)
    val pagingState: StateFlow<PagingState> = _pagingState.asStateFlow()

    /**
     * The extra buffer of one lets tryEmit succeed from non-suspending callbacks while a collector
     * is briefly behind; with no collector attached, the event is dropped.
     */
    private val _loadMoreError = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    val loadMoreError: SharedFlow<Unit> = _loadMoreError.asSharedFlow()

    private val _authExpiredError = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    val authExpiredError: SharedFlow<Unit> = _authExpiredError.asSharedFlow()

    private val _launchTooFastError = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    val launchTooFastError: SharedFlow<Unit> = _launchTooFastError.asSharedFlow()

    private val _recentGames = MutableStateFlow<List<GameItem>>(emptyList())
    val recentGames: StateFlow<List<GameItem>> = _recentGames.asStateFlow()

    /**
     * Emitted only after a successful init load, and only when the result carries a config;
     * anything that subscribes later misses it.
     */
    private val _preloadConf = MutableSharedFlow<PreloadConf>(extraBufferCapacity = 1)
    val preloadConf: SharedFlow<PreloadConf> = _preloadConf.asSharedFlow()

    /**
     * The init result's list is treated as page 1, so paging continues from 2; this only advances
     * after a successful load-more.
     */
    private var nextPage = 2

    /**
     * Sets Loading synchronously before the fetch. On success it replaces the games rather than
     * appending to them and resets paging. On failure the games, paging and recent lists keep
     * their previous values.
     */
    fun loadInitData() {
        _uiState.value = GameListUiState.Loading
        viewModelScope.launch {
            repository.fetchInitData().fold(
                onSuccess = { result ->
                    nextPage = 2
                    _games.value        = result.games.list
                    _pagingState.value  = if (result.games.hasMore) PagingState.Idle else PagingState.NoMore
                    _recentGames.value  = result.recentGames
                    _uiState.value      = GameListUiState.Success(result.config, result.banners)
                    result.preloadConf?.let { _preloadConf.tryEmit(it) }
                    GameListReport(Action.EXPOSE, UiArea.PAGE_GLOBAL, 0L, 1).report()
                },
                onFailure = { e ->
                    Log.e(TAG, "loadInitData failed", e)
                    _uiState.value = GameListUiState.Error(
                        isNetworkError  = e is IOException || e is GameDataTransferException,
                        isAuthError     = e is AuthException,
                        isDataError     = e is DataException,
                    )
                    GameListReport(Action.EXPOSE, UiArea.PAGE_GLOBAL, 0L, 0).report()
                },
            )
        }
    }

    /**
     * Reports the click first, then reports the launch outcome either at once, when the API can't
     * be obtained, or from the listener callback.
     */
    fun launchGame(
        game: GameItem,
        getAuthCode: GetAuthCodeCallback,
        fromArea: UiArea = UiArea.GAMES,
    ) {
        GameListReport(Action.CLICK_START, fromArea, isSuccess = 1, gameAppId = game.appId).report()
        val api = MiniGameApiProvider.get()
        if (api == null) {
            Log.e(TAG, "launchGame: MiniGameApi unavailable")
            GameListReport(Action.LAUNCH_RESULT, fromArea, gameAppId = game.appId, isSuccess = 0, errorMessage = "MiniGameApi unavailable").report()
            return
        }
        api.launchGame(game.appId, null, getAuthCode, object : LaunchGameListener {
            override fun onLaunchResult(result: LaunchGameResult) {
                Log.i(TAG, "launchGame: ${result.code} ${result.msg}")
                // This check is separate from the success and auth branches below, so one result
                // can fire both this event and the auth event.
                if (result.code == LAUNCH_IN_SHORT_TIME) _launchTooFastError.tryEmit(Unit)
                val isSuccess = if (result.code == 0) 1 else 0
                GameListReport(Action.LAUNCH_RESULT, fromArea, errorCode = result.code, gameAppId = game.appId, isSuccess = isSuccess, errorMessage = result.msg ?: "").report()
                // Only code 0 counts as success; any other code whose message starts with the
                // prefix signals expired auth.
                if (isSuccess == 1) addToRecentGames(game)
                else if (result.msg?.startsWith(LAUNCH_AUTH_FAILED_PREFIX) == true) _authExpiredError.tryEmit(Unit)
            }
        })
    }

    /**
     * Only Idle proceeds: LoadingMore blocks duplicate requests and NoMore stops paging. The state
     * is set before the coroutine starts, so a second call made at once returns early.
     */
    fun loadMoreGames() {
        if (_pagingState.value != PagingState.Idle) return
        _pagingState.value = PagingState.LoadingMore
        viewModelScope.launch {
            repository.fetchMoreGames(nextPage).fold(
                onSuccess = { result ->
                    _games.value = _games.value + result.list
                    nextPage++
                    _pagingState.value = if (result.hasMore) PagingState.Idle else PagingState.NoMore
                },
                onFailure = { e ->
                    Log.e(TAG, "loadMoreGames failed", e)
                    _pagingState.value = PagingState.Idle
                    if (e is AuthException) _authExpiredError.tryEmit(Unit) else _loadMoreError.tryEmit(Unit)
                },
            )
        }
    }

    /**
     * Keeps the list unique by appId, most recent first, with at most RECENT_MAX_SIZE entries. For
     * example, launching B with [A, B] gives [B, A], and launching a new game when eight are held
     * drops the last one.
     */
    private fun addToRecentGames(game: GameItem) {
        val current = _recentGames.value.toMutableList()
        current.removeAll { it.appId == game.appId }
        current.add(0, game)
        _recentGames.value = current.take(RECENT_MAX_SIZE)
    }
}
