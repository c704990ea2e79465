/*
 * One page of items, plus the overall total and a more-pages flag.
 */
package com.tencent.wagameglobal.extendGameList.data.model

data class PagedResult<T>(
    val list: List<T>,
    val totalCount: Int,
    val hasMore: Boolean
)
