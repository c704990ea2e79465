/*
 * Shows a list of banners as one RecyclerView row that holds a ViewPager2, and advances that pager
 * automatically on the main-thread Handler. submitBanners and applyColors store state and notify
 * position 0. onBindViewHolder then hands the list and colours to the holder, which forwards them
 * to its own BannerAdapter. Auto-scroll runs only while three flags hold together: startAutoScroll
 * has marked the screen as in the foreground, the current holder is attached, and there is more
 * than one banner. Every restart goes through tryStartAutoScroll, which clears the handler before
 * posting, so repeated calls do not stack timers. The holder's page callback pauses on drag and
 * restarts the countdown on idle.
 */
package com.tencent.wagameglobal.extendGameList.ui.adapter.section

import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.tencent.wagameglobal.extendGameList.R
import com.tencent.wagameglobal.extendGameList.data.model.BannerItem
import com.tencent.wagameglobal.extendGameList.data.model.GameItem
import com.tencent.wagameglobal.extendGameList.ui.adapter.BannerAdapter
import java.lang.ref.WeakReference

/**
 * 仅负责 Banner（游戏墙顶部轮播）的展示
 * 复用 BannerAdapter
 *
 * 自动轮播：使用 Handler.postDelayed 延迟调度，每 3 秒切换一页（currentItem + 1）
 * 通过 OnPageChangeCallback 监听用户滑动：用户操作时暂停，停止时恢复
 */
class BannerSectionAdapter(
    private val onGameClick: (GameItem) -> Unit
) : RecyclerView.Adapter<BannerSectionAdapter.ViewHolder>() {

    // ── 数据 ──────────────────────────────────────────────────
    private var banners: List<BannerItem> = emptyList()

    // ── Banner 模版样式 ──
    private var playBtnColor: Int = Color.WHITE
    /**
     * These defaults apply until applyColors replaces them, and they are passed to the holder on
     * every bind.
     */
    private var playBtnTextColor: Int = Color.parseColor("#67308B")
    private var bannerNameColor: Int = Color.WHITE
    private var bannerDescriptionColor: Int = Color.parseColor("#CCFFFFFF")

    // ── 自动轮播相关 ──────────────────────────────────────────
    /** 当前绑定的 ViewHolder（弱引用避免内存泄漏） */
    private var weakViewHolder: WeakRef? = null
    /** 是否处于前台可见状态 */
    private var isForeground = false
    /** 是否已 attach 到 RecyclerView */
    private var isAttached = false

    /**
     * The handler is bound to the main looper, so the runnable can touch the pager directly. It is
     * private to this adapter, so clearing all of its callbacks affects only the carousel.
     */
    private val handler = Handler(Looper.getMainLooper())

    companion object {
        /** 自动轮播间隔：3 秒 */
        private const val AUTO_SCROLL_INTERVAL_MS = 3000L
    }

    // ── 公开 API ──────────────────────────────────────────────

    /**
     * 提交 Banner 数据
     * 根据数据从无到有 / 从有到无 / 有到有，插入、移除或刷新唯一的一项
     */
    fun submitBanners(list: List<BannerItem>) {
        // The adapter shows at most one row, so only the empty-to-non-empty edges insert or remove
        // it. Any other non-empty update rebinds it, and empty to empty notifies nothing.
        val wasEmpty = banners.isEmpty()
        banners = list
        val isEmptyNow = list.isEmpty()
        if (wasEmpty && !isEmptyNow) notifyItemInserted(0)
        else if (!wasEmpty && isEmptyNow) notifyItemRemoved(0)
        else if (!wasEmpty) notifyItemChanged(0)
    }

    /**
     * 应用 Banner 模版颜色，刷新当前 ViewHolder 以生效
     */
    fun applyColors(
        playBtnColor: Int,
        playBtnTextColor: Int,
        nameColor: Int,
        descriptionColor: Int
    ) {
        this.playBtnColor = playBtnColor
        this.playBtnTextColor = playBtnTextColor
        this.bannerNameColor = nameColor
        this.bannerDescriptionColor = descriptionColor
        // The colours are stored even with no row, so the next bind still picks them up.
        if (banners.isNotEmpty()) {
            notifyItemChanged(0)
        }
    }

    // ── 自动轮播控制（对外） ──────────────────────────────────

    /**
     * 开始自动轮播（进入前台时调用）
     */
    fun startAutoScroll() {
        // The foreground flag is one of the three conditions checked both here and inside the
        // runnable.
        isForeground = true
        tryStartAutoScroll()
    }

    /**
     * 停止自动轮播（离开前台时调用）
     */
    fun stopAutoScroll() {
        // Clearing the flag also makes any tick already in flight stop rescheduling itself.
        isForeground = false
        cancelAutoScroll()
    }

    // ── 自动轮播核心（尝试启动） ────────────────────────────────

    /**
     * 若前台可见 + 视图 attached + 多张Banner，则启动 / 重启轮播
     */
    private fun tryStartAutoScroll() {
        // Cancelling first means calling this twice leaves one pending tick instead of two.
        cancelAutoScroll()
        // For example, with a single banner nothing is scheduled, since there is no other page to
        // move to.
        if (!isForeground || !isAttached || banners.size <= 1) return
        scheduleAutoScroll()
    }

    private fun cancelAutoScroll() {
        // A null token removes every pending callback and message on this handler.
        handler.removeCallbacksAndMessages(null)
        autoScrollRunnable = null
    }

    /**
     * 暂停自动滚动（用户触摸时）
     */
    private fun pauseAutoScrollForUserInteraction() {
        // The flags are left untouched, so the IDLE state can restart the carousel through
        // tryStartAutoScroll.
        handler.removeCallbacksAndMessages(null)
    }

    /**
     * 恢复自动滚动（用户停止操作后）
     */
    private fun resumeAutoScrollAfterUserInteraction() {
        tryStartAutoScroll()
    }

    private var autoScrollRunnable: Runnable? = null

    /**
     * 调度下一次自动滚动
     * 每次执行将 currentItem + 1，并重新调度自身
     */
    private fun scheduleAutoScroll() {
        // The conditions are checked again on each tick, because foreground, attach state or
        // banner count may change between posts.
        autoScrollRunnable = object : Runnable {
            override fun run() {
                if (!isForeground || !isAttached || banners.size <= 1) {
                    autoScrollRunnable = null
                    return
                }
                val vh = weakViewHolder?.get()
                // If the holder was collected or its view is off-window, the page move is skipped
                // but the chain keeps running.
                if (vh != null && vh.itemView.isAttachedToWindow) {
                    // This advances one page, with animation, from the current position, including
                    // a page the user swiped to.
                    vh.viewPager.setCurrentItem(vh.viewPager.currentItem + 1, true)
                }
                // The runnable reposts itself, so pages advance every AUTO_SCROLL_INTERVAL_MS
                // until a cancel or a failed check.
                handler.postDelayed(this, AUTO_SCROLL_INTERVAL_MS)
            }
        }
        // The first move happens a full interval after scheduling, not immediately.
        handler.postDelayed(autoScrollRunnable!!, AUTO_SCROLL_INTERVAL_MS)
    }

    // ── RecyclerView 生命周期 ─────────────────────────────────

    override fun getItemCount(): Int = if (banners.isNotEmpty()) 1 else 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.minigame_item_banner_section, parent, false)
        return ViewHolder(view)
    }

    /**
     * Binding records the holder, so later ticks act on the pager that shows the current data.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // 保存弱引用，供自动轮播 Runnable 访问
        weakViewHolder = WeakRef(holder)
        holder.bind(banners, playBtnColor, playBtnTextColor, bannerNameColor, bannerDescriptionColor)
    }

    /**
     * attach 到 RecyclerView：标记已 attach 并尝试启动轮播
     */
    override fun onViewAttachedToWindow(holder: ViewHolder) {
        super.onViewAttachedToWindow(holder)
        // A holder can re-attach without being rebound, so the reference is refreshed here as
        // well.
        weakViewHolder = WeakRef(holder)
        isAttached = true
        tryStartAutoScroll()
    }

    /**
     * detach 时立即停止轮播
     */
    override fun onViewDetachedFromWindow(holder: ViewHolder) {
        super.onViewDetachedFromWindow(holder)
        // A replaced holder detaching after its successor attached must not stop the carousel.
        if (weakViewHolder?.get() !== holder) return
        // Only the holder the runnable targets clears the attach flag and stops the timer.
        isAttached = false
        cancelAutoScroll()
    }

    // ── 弱引用包装类 ───────────────────────
    /** ViewHolder 弱引用容器 */
    private class WeakRef(holder: ViewHolder) {
        /**
         * The holder is held weakly so a pending runnable does not keep its views reachable.
         */
        private val ref = WeakReference(holder)

        fun get(): ViewHolder? = ref.get()
    }

    // ── ViewHolder ────────────────────────────────────────────
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val viewPager: ViewPager2 = itemView.findViewById(R.id.minigame_view_pager_banner)
        /**
         * Each holder owns its own BannerAdapter, and clicks go straight to the constructor's
         * onGameClick.
         */
        private val bannerAdapter = BannerAdapter(onGameClick)
        /** 记录上次绑定的 banners 大小，用于判断是否数据变化 */
        private var lastBoundSize = -1

        init {
            // As an inner class, the callback calls the outer adapter's pause and resume. It is
            // registered once per holder, in init, not on each bind.
            viewPager.adapter = bannerAdapter
            // 注册 OnPageChangeCallback：监听用户滑动状态，暂停/恢复自动轮播
            viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageScrollStateChanged(state: Int) {
                    when (state) {
                        // 用户拖拽开始：暂停自动轮播，避免冲突
                        ViewPager2.SCROLL_STATE_DRAGGING -> {
                            pauseAutoScrollForUserInteraction()
                        }
                        // 滚动停止：恢复自动轮播
                        ViewPager2.SCROLL_STATE_IDLE -> {
                            resumeAutoScrollAfterUserInteraction()
                        }
                    }
                }
            })
        }

        fun bind(
            list: List<BannerItem>,
            playBtnColor: Int,
            playBtnTextColor: Int,
            nameColor: Int,
            descriptionColor: Int
        ) {
            // 应用 Banner 模版颜色
            bannerAdapter.applyColors(
                playBtnColorInt = playBtnColor,
                playBtnTextColorInt = playBtnTextColor,
                nameColorInt = nameColor,
                descriptionColorInt = descriptionColor
            )
            bannerAdapter.submitBanners(list)
            // 仅在数据数量变化时才重置 ViewPager 位置：
            // Banner刷新(数据量相同) → 不重置；初始加载 → 重置。
            if (list.isNotEmpty() && lastBoundSize != list.size) {
                // On the first bind, lastBoundSize is -1 and a size-3 list jumps without animation
                // to getInitialPosition. Rebinding with 3 keeps the page, while 3 then 4 jumps
                // again.
                viewPager.setCurrentItem(bannerAdapter.getInitialPosition(), false)
            }
            // An empty list skips the jump but still records 0, so the next non-empty list resets
            // the position.
            lastBoundSize = list.size
        }
    }
}
