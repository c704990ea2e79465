/*
 * Shows the recent-games section as one row: a title, a tinted icon, and a horizontal RecyclerView
 * backed by RecentGameAdapter. The row exists only while the game list is non-empty. submitGames
 * and applyConfig store state and notify position 0. onBindViewHolder then passes the list, title,
 * colours and card colours into the holder, which forwards the list and card colours to the nested
 * adapter. The title colour is kept as an Int, while the icon colour stays a string that is parsed
 * at bind.
 */
package com.tencent.wagameglobal.extendGameList.ui.adapter.section

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tencent.wagameglobal.extendGameList.R
import com.tencent.wagameglobal.extendGameList.data.model.GameItem
import com.tencent.wagameglobal.extendGameList.ui.adapter.RecentGameAdapter

/**
 * RecentSectionAdapter 最近游戏区适配器
 *
 * 功能描述：
 * - 显示"最近游戏"区域标题
 * - 包含水平横向滑动的游戏列表
 * - 支持第一项游戏的单独样式配置（背景色、文字色）
 * - 通过内置 RecentGameAdapter 展示游戏列表
 */
class RecentSectionAdapter(
    private val onGameClick: (GameItem) -> Unit
) : RecyclerView.Adapter<RecentSectionAdapter.ViewHolder>() {

    /** 最近游戏列表数据 */
    private var games: List<GameItem> = emptyList()
    /** 第一项游戏的背景颜色 */
    private var firstCardBgColor: Int = Color.parseColor("#F5F0FA")
    /** 第一项游戏的文字颜色 */
    private var firstCardTextColor: Int = Color.parseColor("#67308B")

    //最近游戏区 --标题样式
    private var sectionTitle: String = "Recent"
    /**
     * These defaults hold until applyConfig supplies values.
     */
    private var sectionTitleColor: Int = Color.parseColor("#67308B")
    /**
     * This is a string, not an Int, because it goes through Color.parseColor on each bind, so it
     * must be in a format that method accepts.
     */
    private var sectionIconColor: String = "#67308B"

    /**
     * 提交游戏列表数据
     *
     * 根据数据变化动态插入/删除/更新列表项。
     * - 从无到有：插入第一项
     * - 从有到无：移除第一项
     * - 有到有：更新第一项
     *
     * @param list 最近游戏列表
     */
    fun submitGames(list: List<GameItem>) {
        // The insert, remove and change rules match the row count of 0 or 1. For example, empty to
        // three games inserts, three to empty removes, and empty to empty does nothing.
        val wasEmpty = games.isEmpty()
        games = list
        val isEmptyNow = list.isEmpty()
        if (wasEmpty && !isEmptyNow) notifyItemInserted(0)
        else if (!wasEmpty && isEmptyNow) notifyItemRemoved(0)
        else if (!wasEmpty) notifyItemChanged(0)
    }

    /**
     * 应用最近游戏区样式配置
     *
     * 更新标题文本、字体颜色、图标颜色和第一项游戏的样式。
     *
     * @param title         区域标题文本
     * @param titleColor    区域标题文字颜色（Int 颜色值）
     * @param iconColor     最近游戏区 --icon 的颜色字符串
     * @param cardBgColor   第一项游戏卡片背景色
     * @param cardTextColor 第一项游戏卡片文字色
     */
    fun applyConfig(
        title: String,
        titleColor: Int,
        iconColor: String,

        cardBgColor: Int,
        cardTextColor: Int
    ) {
        sectionTitle = title
        sectionTitleColor = titleColor
        this.sectionIconColor = iconColor
        this.firstCardBgColor = cardBgColor
        this.firstCardTextColor = cardTextColor
        // The config is stored even with no games, so it takes effect when submitGames later
        // inserts the row.
        if (games.isNotEmpty()) notifyItemChanged(0)
    }

    /**
     * The whole section is one row, so its count is 0 or 1 regardless of how many games the list
     * holds.
     */
    override fun getItemCount(): Int = if (games.isNotEmpty()) 1 else 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.minigame_item_recent_section, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Every bind passes the current list and all style values, so a config change refreshes
        // the nested list too.
        holder.bind(games, sectionTitle, sectionTitleColor,sectionIconColor ,firstCardBgColor, firstCardTextColor)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val tvRecentTitle: TextView = itemView.findViewById(R.id.minigame_tv_recent_title)

        //图标~ icon
        private val ivRecentIcon: ImageView = itemView.findViewById(R.id.minigame_iv_recent_icon)

        private val rvRecentGames: RecyclerView = itemView.findViewById(R.id.minigame_rv_recent_games)
        /**
         * Each holder owns its own nested adapter, wired to the constructor's click callback.
         */
        private val recentAdapter = RecentGameAdapter(onGameClick)

        init {
            // The horizontal layout manager and adapter are set once, when the holder is created,
            // not on each bind.
            rvRecentGames.layoutManager = LinearLayoutManager(
                itemView.context, LinearLayoutManager.HORIZONTAL, false
            )
            rvRecentGames.adapter = recentAdapter
        }

        fun bind(
            list: List<GameItem>,
            title: String,
            titleColor: Int,
            iconColor: String,
            cardBgColor: Int,
            cardTextColor: Int
        )
        {

            tvRecentTitle.text = title
            tvRecentTitle.setTextColor(titleColor)

            //图标 ~icon 设置颜色
            // Vector Asset：iconColor 着色
            val drawable = ivRecentIcon.drawable
            // The drawable is mutated so this tint stays local to this icon.
            drawable?.let {
                val wrapped = DrawableCompat.wrap(it.mutate())
                DrawableCompat.setTint(wrapped, Color.parseColor(iconColor))
                ivRecentIcon.setImageDrawable(wrapped)
            }
            // The card colours travel together with the list, so the nested adapter receives data
            // and styling in a single call.
            recentAdapter.submitGames(list, cardBgColor, cardTextColor)
        }
    }
}
