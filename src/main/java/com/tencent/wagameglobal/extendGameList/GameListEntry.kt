/*
 * Entry point that opens the game list screen only when the global mini-game switch is on.
 */
package com.tencent.wagameglobal.extendGameList

import android.app.Activity
import android.content.Intent
import com.tencent.minigame.wrapper.extendcommon.gamelist.GameListLaunchConfig
import com.tencent.minigame.wrapper.extendcommon.gamelist.IGameListEntryInterface
import com.tencent.minigame.wrapper.extendcommon.switcher.MiniGameSwitchKey
import com.tencent.minigame.wrapper.extendcommon.switcher.MiniGameSwitchManager

/**
 * [IGameListEntryInterface] 的 SDK 实现：开关开启时登记授权回调并打开游戏列表页。
 */
object GameListEntry : IGameListEntryInterface {

    override fun launch(activity: Activity, config: GameListLaunchConfig) {
        // When the switch is off, only the disabled toast is shown; no callback is registered and
        // no activity is started.
        if (!MiniGameSwitchManager.isEnabled(MiniGameSwitchKey.MINI_GAME_GLOBAL)) {
            MiniGameSwitchManager.showDisabledToast(activity)
            return
        }
        // The callback is registered before the activity starts, and it is held only weakly, so
        // the caller must keep it reachable.
        GameListAuthHolder.register(config.getAuthCode)
        activity.startActivity(Intent(activity, GameListActivity::class.java))
    }
}
