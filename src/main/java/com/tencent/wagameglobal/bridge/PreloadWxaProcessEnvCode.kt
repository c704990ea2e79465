/*
 * Enumerates outcomes of a preload request, including repeat preloads and frequency limiting.
 */
package com.tencent.wagameglobal.bridge

enum class PreloadWxaProcessEnvCode {
    OK,
    ALREADY_PRELOADED,
    FAIL,
    HIT_FREQUENCY_LIMIT,
    NOT_LOAD_DYNAMIC_PKG,
    FAIL_MINI_GAME_NOT_SUPPORTED,
}
