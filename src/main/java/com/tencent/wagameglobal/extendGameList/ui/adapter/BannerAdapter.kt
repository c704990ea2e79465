/*
 * Supplies banner pages to a RecyclerView with looping scroll. With two or more banners it reports
 * Int.MAX_VALUE items and maps each position back to a real banner with modulo, so once the caller
 * starts at getInitialPosition() the user can swipe far in both directions. submitBanners and
 * applyColors replace the data or the colors and then redraw all items. The view holder reads the
 * adapter's current colors at bind time and reports clicks as a GameItem built from the banner.
 */
package com.tencent.wagameglobal.extendGameList.ui.adapter

import android.annotation.SuppressLint
import android.content.res.ColorStateList
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tencent.wagameglobal.extendGameList.R
import com.tencent.wagameglobal.extendGameList.data.model.BannerItem
import com.tencent.wagameglobal.extendGameList.data.model.GameItem
import com.tencent.wagameglobal.extendGameList.util.loadGameImage

/**
 * Banner Adapter — 支持"无限轮播"语义。
 *
 * UI 行为：
 * - banners > 1 → itemCount 返回 [Int.MAX_VALUE]；
 *   真实数据通过 position % banners.size 映射。
 * - banners == 1 → itemCount 返回 1。
 * - banners empty → itemCount 返回 0。
 *
 * 初始索引由 [getInitialPosition] 指定，位于中间附近以便向两侧滑动都有足够空间。
 */
class BannerAdapter(
    private val onGameClick: (GameItem) -> Unit
) : RecyclerView.Adapter<BannerAdapter.BannerViewHolder>() {

    private var banners: List<BannerItem> = emptyList()

    /**
     * Default colors, used until applyColors replaces them.
     */
    private var playBtnColor: Int = Color.parseColor("#FFFFFF")
    private var playBtnTextColor: Int = Color.parseColor("#67308B")
    private var gameNameColor: Int = Color.WHITE
    private var descriptionColor: Int = Color.parseColor("#CCFFFFFF")

    /**
     * 替换 banners 数据并触发 [notifyDataSetChanged]。
     *
     * @param list 新的 banner 列表
     */
    @SuppressLint("NotifyDataSetChanged")
    fun submitBanners(list: List<BannerItem>) {
        banners = list
        notifyDataSetChanged()
    }

    /**
     * 应用定制的主题颜色并刷新所有 item。
     *
     * @param playBtnColorInt Play 按钮背景色
     * @param playBtnTextColorInt Play 按钮文字色
     * @param nameColorInt Banner 游戏名颜色
     * @param descriptionColorInt Banner 描述颜色
     */
    @SuppressLint("NotifyDataSetChanged")
    fun applyColors(
        playBtnColorInt: Int,
        playBtnTextColorInt: Int,
        nameColorInt: Int,
        descriptionColorInt: Int
    ) {
        playBtnColor = playBtnColorInt
        playBtnTextColor = playBtnTextColorInt
        gameNameColor = nameColorInt
        descriptionColor = descriptionColorInt
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BannerViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.minigame_item_banner_page, parent, false)
        return BannerViewHolder(view)
    }

    override fun onBindViewHolder(holder: BannerViewHolder, position: Int) {
        // Returning early on an empty list keeps the modulo below from dividing by zero.
        if (banners.isEmpty()) return
        // Maps the virtual position to a real banner; for example, with 3 banners, position 7
        // gives index 1.
        holder.bind(banners[position % banners.size])
    }

    override fun getItemCount(): Int = when {
        banners.isEmpty() -> 0
        // A single banner is shown as one item, so it does not loop.
        banners.size == 1 -> 1
        else -> Int.MAX_VALUE
    }

    /**
     * 返回无限轮播的初始索引（对齐到 banners.size 的整数倍，使其映射到第一个 banner）。
     */
    fun getInitialPosition(): Int {
        if (banners.isEmpty()) return 0
        if (banners.size == 1) return 0
        // Int.MAX_VALUE / 2 is 1073741823. Subtracting the remainder aligns the index to a
        // multiple of the banner count; for example, with 4 banners the remainder is 3, giving
        // 1073741820, which maps to index 0.
        val centerIndex = Int.MAX_VALUE / 2
        return centerIndex - centerIndex % banners.size
    }

    inner class BannerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val ivBannerCover: ImageView = itemView.findViewById(R.id.minigame_iv_banner_cover)
        private val tvBannerGameName: TextView = itemView.findViewById(R.id.minigame_tv_banner_game_name)
        private val tvBannerDescription: TextView = itemView.findViewById(R.id.minigame_tv_banner_description)
        private val btnPlay: TextView = itemView.findViewById(R.id.minigame_btn_play)

        fun bind(banner: BannerItem) {
            ivBannerCover.loadGameImage(
                banner.bannerImageUrl,
                R.drawable.minigame_gl_placeholder_banner
            )

            tvBannerGameName.text = banner.title
            tvBannerGameName.setTextColor(gameNameColor)
            tvBannerDescription.text = banner.description.orEmpty()
            tvBannerDescription.setTextColor(descriptionColor)

            btnPlay.backgroundTintList = ColorStateList.valueOf(playBtnColor)
            btnPlay.setTextColor(playBtnTextColor)

            // The banner is converted once per bind, and both listeners share the result.
            // Rebinding a recycled holder replaces both listeners.
            val itemCopy = banner.toGameItem()
            btnPlay.setOnClickListener { onGameClick(itemCopy) }
            itemView.setOnClickListener { onGameClick(itemCopy) }
        }
    }
}
