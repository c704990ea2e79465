/*
 * Paging phases: idle, fetching another page, or no pages remain.
 */
package com.tencent.wagameglobal.extendGameList.ui.state

sealed class PagingState {
    object Idle : PagingState()

    object LoadingMore : PagingState()

    object NoMore : PagingState()
}
