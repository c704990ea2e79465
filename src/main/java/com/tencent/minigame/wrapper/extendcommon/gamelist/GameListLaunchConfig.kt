/*
 * Carries the auth-code callback that a game list launch needs.
 */
package com.tencent.minigame.wrapper.extendcommon.gamelist

import com.tencent.minigame.wrapper.extendcommon.GetAuthCodeCallback

data class GameListLaunchConfig(
    val getAuthCode : GetAuthCodeCallback
)
