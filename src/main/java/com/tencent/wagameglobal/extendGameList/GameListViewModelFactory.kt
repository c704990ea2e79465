/*
 * Lets a ViewModelProvider create a GameListViewModel around the given repository.
 */
package com.tencent.wagameglobal.extendGameList

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.tencent.wagameglobal.extendGameList.data.GameListRepository

/**
 * 以 [GameListRepository] 构造 [GameListViewModel]。
 */
class GameListViewModelFactory(
    private val repository: GameListRepository
) : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // isAssignableFrom also accepts any supertype of GameListViewModel, such as ViewModel
        // itself; any other class throws.
        if (modelClass.isAssignableFrom(GameListViewModel::class.java)) {
            return GameListViewModel(repository) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class: ${modelClass.name}")
    }
}
