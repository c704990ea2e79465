/*
 * Adds an optional single header row, with a title and a tinted icon, above the game list.
 * setVisible inserts or removes that row. applyConfig copies the text and one colour from
 * GameListUIConfig.gamesSection and refreshes the row only while it is shown. The colours are
 * stored as strings and parsed with Color.parseColor at bind time, so they must be in a format
 * that method accepts. An empty title falls back to a string resource.
 */
package com.tencent.wagameglobal.extendGameList.ui.adapter.section

import android.graphics.Color
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.RecyclerView
import com.tencent.wagameglobal.extendGameList.R
import com.tencent.wagameglobal.extendGameList.data.model.GameListUIConfig

/**
 * GameHeaderAdapter 游戏标题区适配器
 *
 * 功能描述：
 * - 显示"游戏"分组标题
 * - 包含游戏图标和文字
 * - 仅在设置为可见时显示
 */
class GameHeaderAdapter : RecyclerView.Adapter<GameHeaderAdapter.ViewHolder>() {

    /** 是否显示（控制整个适配器的可见性） */
    private var visible = false
    /** 游戏列表标题文本 */
    private var title: String = ""
    /** 游戏列表标题颜色 */
    private var titleColor: String = "#67308B"

    //游戏列表标题 -- 图标颜色
    private var iconColor: String = "#67308B"

    /**
     * 应用游戏列表 UI 配置
     *
     * 更新标题文本、颜色及图标颜色到 UI。
     *
     * @param config 游戏列表 UI 配置数据对象
     */
    fun applyConfig(config: GameListUIConfig) {

        title = config.gamesSection.text
        titleColor = config.gamesSection.color
        // The icon takes the same colour as the title text.
        iconColor = config.gamesSection.color

        // While hidden there is no row to refresh; the stored values are used when setVisible
        // later inserts it.
        if (visible) notifyItemChanged(0)
    }

    /**
     * 设置区域可见性
     *
     * @param visible 是否可见
     */
    fun setVisible(visible: Boolean) {
        // Returning early on an unchanged value keeps insert and remove notifications in step with
        // getItemCount.
        if (this.visible == visible) return
        this.visible = visible
        if (visible) notifyItemInserted(0) else notifyItemRemoved(0)
    }

    override fun getItemCount(): Int = if (visible) 1 else 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.minigame_item_game_header, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The title is resolved at bind, so an empty config title shows the localised resource
        // text.
        val t = if (title.isNotEmpty()) {
            title
        } else {
            holder.itemView.context.getString(R.string.minigame_gl_section_games)
        }
        holder.bind(t, titleColor, iconColor)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val ivGamesIcon: ImageView = itemView.findViewById(R.id.minigame_iv_games_icon)
        private val tvGamesTitle: TextView = itemView.findViewById(R.id.minigame_tv_games_title)

        //图标 (xml 图标) 动态颜色设置
        fun bind(headerTitle: String, headerTitleColor: String ,color:String) {
            // The icon colour string is logged on every bind.
            Log.d("GameHeaderAdapter",
                "bind: $color"  )
            tvGamesTitle.text = headerTitle
            // 设置字体颜色
            tvGamesTitle.setTextColor(Color.parseColor(headerTitleColor))

            // Vector Asset 着色
            val drawable = ivGamesIcon.drawable
            // mutate() gives this view its own drawable state, so the tint does not spread to
            // other users of the same resource. Setting the wrapped drawable back makes the tint
            // visible.
            drawable?.let {
                val wrapped = DrawableCompat.wrap(it.mutate())
                DrawableCompat.setTint(wrapped, Color.parseColor(color))
                ivGamesIcon.setImageDrawable(wrapped)
            }
        }
    }
}
