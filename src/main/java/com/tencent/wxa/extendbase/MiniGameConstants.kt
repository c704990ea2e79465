package com.tencent.wxa.extendbase

/**
 *
 * @Description: 定义常量，这个是给外部调用的api，需要说明。这个类是给 extend-base，minigame-sdk公用的
 */
object MiniGameConstants{
    /**
     * 小游戏进程
     */
    const val PROCESS_WXA_CONTAINER = ":wxa_container"
    /** wxa_debug_ip_address*/
    const val DEBUG_IP_ADDRESS = "203.0.113.10"
    /**
     * 小游戏类型为2
     */
    const val WXA_MINI_GAME_APP_TYPE = 2

}
