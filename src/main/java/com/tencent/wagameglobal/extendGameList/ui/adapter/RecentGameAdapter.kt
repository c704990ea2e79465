/*
 * Shows recently played games in a RecyclerView. Position 0 uses a card layout with an icon, a
 * name and a tinted background, and every later position shows only an icon. submitGames replaces
 * the list and the first card's colors together, then redraws everything without diffing. A tap on
 * either kind of row passes that row's game to the constructor callback.
 */
package com.tencent.wagameglobal.extendGameList.ui.adapter

import android.content.res.ColorStateList
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tencent.wagameglobal.extendGameList.R
import com.tencent.wagameglobal.extendGameList.data.model.GameItem
import com.tencent.wagameglobal.extendGameList.util.loadGameImage

/**
 * 最近玩的游戏 Adapter
 * 第一个槽位：带名称的游戏卡片
 * 其余槽位：历史游戏图标
 */
class RecentGameAdapter(
    private val onGameClick: (GameItem) -> Unit,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        /**
         * View types only choose the layout. Which game sits first depends only on the order of
         * the submitted list.
         */
        private const val VIEW_TYPE_FIRST  = 0
        private const val VIEW_TYPE_NORMAL = 1
    }

    private var games: List<GameItem> = emptyList()
    private var firstCardBgColor: Int   = Color.parseColor("#F5F0FA")
    private var firstCardTextColor: Int = Color.parseColor("#67308B")

    fun submitGames(list: List<GameItem>, cardBgColor: Int, cardTextColor: Int) {
        games                = list
        firstCardBgColor   = cardBgColor
        firstCardTextColor = cardTextColor
        // Both holders read their data at bind time, so the list and colors are assigned before
        // this full refresh.
        notifyDataSetChanged()
    }

    /**
     * With four games, position 0 gets the card and positions 1 to 3 get icons. An empty list
     * shows nothing.
     */
    override fun getItemViewType(position: Int) =
        if (position == 0) VIEW_TYPE_FIRST else VIEW_TYPE_NORMAL

    override fun getItemCount() = games.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == VIEW_TYPE_FIRST) {
            val v = LayoutInflater.from(parent.context)
                .inflate(R.layout.minigame_item_recent_game_first, parent, false)
            FirstViewHolder(v)
        } else {
            val v = LayoutInflater.from(parent.context)
                .inflate(R.layout.minigame_item_recent_game, parent, false)
            NormalViewHolder(v)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = games[position]
        // Holders are created from the view type, so the item at position 0 is bound as the card.
        if (holder is FirstViewHolder)  holder.bind(item)
        else if (holder is NormalViewHolder) holder.bind(item)
    }

    // 第一个槽位：游戏卡片样式
    inner class FirstViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val ivGameIcon: ImageView = itemView.findViewById(R.id.minigame_iv_game_icon)
        private val tvGameName: TextView  = itemView.findViewById(R.id.minigame_tv_game_name)

        fun bind(game: GameItem) {
            // Tinting applies to the item view's own background, so the color shows only if the
            // layout gives that view a background.
            itemView.backgroundTintList = ColorStateList.valueOf(firstCardBgColor)
            ivGameIcon.loadGameImage(game.iconUrl, R.drawable.minigame_gl_placeholder_icon)
            tvGameName.text = game.name
            tvGameName.setTextColor(firstCardTextColor)
            // Each bind makes a new listener that captures this game, so a recycled holder reports
            // the game it now shows.
            itemView.setOnClickListener { onGameClick(game) }
        }
    }

    // 普通槽位：仅图标
    inner class NormalViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val ivGameIcon: ImageView = itemView.findViewById(R.id.minigame_iv_game_icon)
        fun bind(game: GameItem) {
            // Icon rows take no colors and no name. Only the icon and the click target change on
            // bind.
            ivGameIcon.loadGameImage(game.iconUrl, R.drawable.minigame_gl_placeholder_icon)
            itemView.setOnClickListener { onGameClick(game) }
        }
    }
}
