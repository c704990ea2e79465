package com.tencent.wagameglobal.bridge

/**
 * UNKNOWN holds ordinal 0, and every SUCCESS_ entry is declared after all FAIL_ entries.
 */
enum class PreDownloadResultCode {
    UNKNOWN,    //  未知
    FAIL_NO_AUTH_STATE,    //  无认证
    FAIL_SVR_CONNECT_FAIL, // 与服务端无法建立连接
    FAIL_SVR_RET_FAIL,  // 服务端返回数据错误
    FAIL_SVR_RET_LIST_EMPTY, // 服务端返回离线游列表为空
    FAIL_PKG_DOWNLOAD_FAIL, // 下载离线游列表中的项目信息包失败
    FAIL_APP_ID_NOT_EXIST,   // 离线游列表中的 AppID 查找不到
    FAIL_DOWNLOAD_TIMEOUT,  // 下载超时
    FAIL_PREVIOUS_DOWNLOADING, // 请求时，发现当前有游戏正在下载中
    SUCCESS_ALL_PKG_DOWNLOADED,   // 全量下载完成
    SUCCESS_NO_NEED_GET_CODE,   // 重新拉取列表后，上次离线游列表的项目，已经不需要重新获取
    SUCCESS_ALL_PKG_DOWNLOADED_PREVIOUS   // 之前已经下载过了，不需要重新下载
}
