/*
 * Opens the game list screen by looking up its entry object by class name and calling its launch
 * method through reflection. The listener reports success once launch returns, or failure with the
 * exception message.
 */
package com.tencent.wagameglobal.app.bridge

import android.app.Activity
import android.util.Log
import com.tencent.minigame.wrapper.extendcommon.GetAuthCodeCallback
import com.tencent.minigame.wrapper.extendcommon.gamelist.GameListLaunchConfig
import com.tencent.wagameglobal.bridge.contracts.IGameListBridge

class SourceGameListBridge : IGameListBridge {
    override fun openGameList(
        activity: Activity,
        getAuthCode: GetAuthCodeCallback,
        listener: ((Boolean, String?) -> Unit)?
    ) {
        try {
            // The game list module is optional, so its entry point is resolved by reflection
            val entryClass = Class.forName(GAME_LIST_ENTRY_CLASS)
            // INSTANCE is the static field holding the entry object, so it is read with a null
            // receiver.
            val instance = entryClass.getField("INSTANCE").get(null)

            // The parameter types must match launch's declared signature exactly, or getMethod
            // throws.
            entryClass.getMethod("launch", Activity::class.java, GameListLaunchConfig::class.java)
                .invoke(instance, activity, GameListLaunchConfig(getAuthCode))
            listener?.invoke(true, null)
        } catch (e: Exception) {
            Log.e(TAG, "openGameList: GameListEntry unavailable", e)
            listener?.invoke(false, e.message)
        }
    }

    companion object {
        private const val TAG = "SourceGameListBridge"
        private const val GAME_LIST_ENTRY_CLASS =
            "com.tencent.wagameglobal.extendGameList.GameListEntry"
    }
}
