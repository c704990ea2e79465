/*
 * Shows game cards in a RecyclerView, each with a cover, a name and an optional tag label, and
 * passes taps to the constructor callback. Callers submit whole lists. AsyncListDiffer matches the
 * new list against the old one by appId and by content, then sends only the changes to this
 * adapter. Colors are adapter-wide fields that are read on each bind. One shared click listener
 * finds the tapped game in the item view's tag, which bind sets.
 */
package com.tencent.wagameglobal.extendGameList.ui.adapter

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.tencent.wagameglobal.extendGameList.R
import com.tencent.wagameglobal.extendGameList.data.model.GameItem
import com.tencent.wagameglobal.extendGameList.data.model.GameTag
import com.tencent.wagameglobal.extendGameList.util.loadGameImage

/**
 * 游戏列表 Adapter（DiffUtil 版）
 * 使用 AsyncListDiffer 增量更新
 */
class GameListAdapter(
    private val onGameClick: (GameItem) -> Unit,
) : RecyclerView.Adapter<GameListAdapter.GameViewHolder>() {

    companion object {
        /**
         * Every position returns this type, so all rows share one holder class and one layout.
         */
        const val VIEW_TYPE_GAME = 100
    }

    /**
     * These are defaults until applyColors runs. Holders read these fields on every bind and do
     * not cache them.
     */
    private var gameNameColor: Int = Color.parseColor("#67308B")
    private var tagBgColor: Int = Color.parseColor("#EB008B")
    private var cardBgColor: Int = Color.parseColor("#FFFFFF")

    // 订阅式 OnClickListener：同一实例被所有卡片共用，
    // 点击时从 v.tag 取出绑定的 GameItem。
    private val itemClickListener = View.OnClickListener { v ->
        (v.tag as? GameItem)?.let(onGameClick)
    }

    /**
     * DiffUtil 回调：以 appId 作为唯一标识，用 == 比较内容。
     * - areItemsTheSame：同一款游戏（即使 tag/排序变化）视为同一 item，避免错误插删
     * - areContentsTheSame：内容变化才触发 onBindViewHolder 局部刷新
     */
    private val differ = AsyncListDiffer(this, object : DiffUtil.ItemCallback<GameItem>() {
        // Rows with the same appId count as the same item. A changed name or tag then gives a
        // content change, not a removal plus an insertion.
        override fun areItemsTheSame(old: GameItem, new: GameItem): Boolean =
            old.appId == new.appId

        // This relies on GameItem equality. When it is false, the row is rebound with the new
        // item.
        override fun areContentsTheSame(old: GameItem, new: GameItem): Boolean =
            old == new
    })

    /** 接收完整列表，差分到 AsyncListDiffer */
    fun submitList(list: List<GameItem>) {
        // The diff runs off the main thread. Until its result is dispatched, currentList and
        // getItemCount still show the previous list, and a newer submit replaces one still in
        // progress.
        differ.submitList(list)
    }

    fun applyColors(nameColor: Int, tagBgColor: Int, cardBgColor: Int) {
        gameNameColor = nameColor
        this.tagBgColor = tagBgColor
        this.cardBgColor = cardBgColor
        // The diff compares only GameItem values, so a color change alone would rebind no row.
        // That is why a full refresh is needed.
        notifyDataSetChanged()   // 颜色变化时全量刷新
    }

    /**
     * Counting currentList keeps the count in step with the updates the differ has already
     * dispatched.
     */
    override fun getItemCount() = differ.currentList.size

    override fun getItemViewType(position: Int) = VIEW_TYPE_GAME

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GameViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.minigame_item_game_card, parent, false)
        return GameViewHolder(view)
    }
    override fun onBindViewHolder(holder: GameViewHolder, position: Int) {
        holder.bind(differ.currentList[position])
    }

    /**
     * A new drawable is built on each call, so every tag gets its own background with the
     * tagBgColor that is current at bind time.
     */
    private fun getTagDrawable(view: View): GradientDrawable = GradientDrawable().apply {
        shape        = GradientDrawable.RECTANGLE
        // Converts four density-independent pixels to pixels, for example 8 at density 2.0 or 12
        // at density 3.0.
        cornerRadius = 4 * view.context.resources.displayMetrics.density
        setColor(tagBgColor)
    }

    /**
     * The holder is an inner class so it can read the adapter's colors, the shared listener and
     * getTagDrawable.
     */
    inner class GameViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val ivGameCover: ImageView = itemView.findViewById(R.id.minigame_iv_game_cover)
        private val tvGameName: TextView   = itemView.findViewById(R.id.minigame_tv_game_name)
        private val tvTag: TextView        = itemView.findViewById(R.id.minigame_tv_tag)

        init {
            // 一次性注册订阅式点击监听，之后 bind() 只改 tag，不再 new lambda
            itemView.setOnClickListener(itemClickListener)
        }

        private fun applyTag(text: String) {
            tvTag.apply {
                // Reset to visible because a recycled holder may last have shown an item with no
                // tag.
                visibility = View.VISIBLE
                this.text  = text
                background = getTagDrawable(this)
            }
        }

        fun bind(game: GameItem) {
            // 把当前 game 塞进 itemView.tag，共享监听器从这里读取
            itemView.tag = game

            ivGameCover.loadGameImage(game.coverUrl, R.drawable.minigame_gl_placeholder_icon)
            // The cover and the name both take the card color, so applyColors restyles a card
            // without any layout change.
            ivGameCover.setBackgroundColor(cardBgColor)
            tvGameName.text = game.name
            tvGameName.setTextColor(gameNameColor)
            tvGameName.setBackgroundColor(cardBgColor)
            when (game.tag) {
                GameTag.NEW   -> applyTag("NEW")
                GameTag.HOT   -> applyTag("HOT")
                GameTag.TREND -> applyTag("TREND")
                // An item with no tag only hides the label. Its old text and background stay until
                // applyTag runs on reuse.
                null          -> tvTag.visibility = View.GONE
            }
        }
    }
}
