/*
 * Describes a random-launch case and picks an appId while avoiding recent picks. One window of
 * recent results is kept per poolKey and shared by all callers.
 */
package com.tencent.wagameglobal.autotest

/**
 * 随机选一个游戏（从提供的 appId 列表中随机，避免连续重复）。
 */
class RandomGameComponent(
    override val label: String = "随机启动游戏",
    override val description: String = "从列表中随机选一个游戏启动（避免连续重复）",
    val appIds: List<String>,
    val versionType: Int = 0,
    /**
     * 滑动窗口大小：最近 poolSize 次随机结果不再选中。1=不重复上一次；n=不重复最近 n 次。
     * 无可选游戏时退化为全量随机。
     */
    val poolSize: Int = 3
) : CaseComponent {
    override val type = "random_game"

    companion object {
        /** 每个 poolKey 独立一个滑动窗口池（poolKey -> 最近 N 次 appId） */
        private val pools = mutableMapOf<String, ArrayDeque<String>>()

        /** 选取下一个 appId：排除最近 poolSize 次结果，无可选则回退为全量随机。 */
        internal fun pickRandom(poolKey: String, appIds: List<String>, poolSize: Int): String {
            // The pools map lives in the companion, so every caller using the same poolKey shares
            // one window.
            val deque = pools.getOrPut(poolKey) { ArrayDeque(poolSize) }
            // Example: appIds [a,b,c,d], poolSize 3 and a window of [a,b,c] leave only [d] as
            // candidates.
            val candidates = appIds.filter { it !in deque }
            // An empty appIds list makes random() throw.
            val picked = if (candidates.isNotEmpty()) candidates.random() else appIds.random()
            deque.addLast(picked)
            // Drops the oldest entries so the window holds at most poolSize picks. With poolSize 0
            // it stays empty and nothing is excluded.
            while (deque.size > poolSize) deque.removeFirst()
            return picked
        }
    }
}
