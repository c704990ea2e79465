package com.tencent.wagameglobal.autotest

/**
 * 启动游戏组件：启动指定的小游戏。
 */
class LaunchGameComponent(
    override val label: String = "启动游戏",
    override val description: String = "启动指定的小游戏",
    val appId: String,
    val versionType: Int = 0,
) : CaseComponent {
    /**
     * Fixed type tag that marks this component as one that launches the game given by appId.
     */
    override val type = CaseComponent.TYPE_LAUNCH_GAME
}
