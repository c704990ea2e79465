/*
 * Contract for launching the game list from an Activity with its config.
 */
package com.tencent.minigame.wrapper.extendcommon.gamelist

import android.app.Activity

interface IGameListEntryInterface {
    fun launch(activity: Activity, config: GameListLaunchConfig)
}
