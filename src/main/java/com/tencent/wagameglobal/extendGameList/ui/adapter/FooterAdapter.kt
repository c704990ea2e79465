/*
 * Provides a single row at the bottom of a paged list that shows loading or no-more text according
 * to PagingState. In the Idle state the row stays in the adapter but collapses to zero height.
 * setState redraws only when the state actually changes and the row is present. setVisible adds or
 * removes the row itself, so the reported item count switches between one and zero.
 */
package com.tencent.wagameglobal.extendGameList.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tencent.wagameglobal.extendGameList.R
import com.tencent.wagameglobal.extendGameList.ui.state.PagingState

/**
 * 列表底部加载 Footer：loading / 没有更多。
 *
 * 由 [setState] 驱动切换文本。
 */
class FooterAdapter : RecyclerView.Adapter<FooterAdapter.FooterViewHolder>() {

    private var state: PagingState = PagingState.Idle

    /**
     * Footer 是否占位显示，初始为 true。
     */
    private var visible: Boolean = true

    /**
     * 更新 Footer 状态，可见时刷新。
     */
    fun setState(newState: PagingState) {
        // An unchanged state returns early, so repeated calls with the same state do not rebind.
        if (state == newState) return
        state = newState
        if (visible) {
            // The footer is always at position 0, because the adapter holds at most one item.
            notifyItemChanged(0)
        }
    }

    /**
     * 设置 Footer 是否占位。
     *
     * 切换时调用 [notifyItemInserted] / [notifyItemRemoved]。
     */
    fun setVisible(visible: Boolean) {
        if (this.visible == visible) return
        this.visible = visible
        // The notification must match the change getItemCount makes from 0 to 1 or back, otherwise
        // RecyclerView sees an item count inconsistent with its notifications.
        if (visible) notifyItemInserted(0) else notifyItemRemoved(0)
    }

    override fun getItemCount(): Int = if (visible) 1 else 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FooterViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.minigame_item_footer_loading, parent, false)
        return FooterViewHolder(view)
    }

    override fun onBindViewHolder(holder: FooterViewHolder, position: Int) {
        holder.bind(state)
    }

    inner class FooterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val tvFooter: TextView = itemView.findViewById(R.id.minigame_tv_footer_text)

        fun bind(pagingState: PagingState) {
            when (pagingState) {
                is PagingState.Idle -> {
                    // Idle 时把 Footer 高度压缩为 0，视觉上"不可见"。
                    // 仅在高度真的改变时才 setLayoutParams，避免触发无意义 requestLayout 造成布局抖动
                    setItemHeight(0)
                    tvFooter.visibility = View.GONE
                }

                is PagingState.LoadingMore -> {
                    // Restores the natural height, because a holder that was earlier bound in Idle
                    // state is still collapsed to 0.
                    setItemHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                    tvFooter.visibility = View.VISIBLE
                    tvFooter.text = itemView.context.getString(R.string.minigame_gl_footer_loading)
                }

                is PagingState.NoMore -> {
                    setItemHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                    tvFooter.visibility = View.VISIBLE
                    tvFooter.text = itemView.context.getString(R.string.minigame_gl_footer_no_more)
                }
            }
        }

        /**
         * 仅在高度真的改变时才 setLayoutParams。
         *
         * @param height 目标高度，可为 [ViewGroup.LayoutParams.WRAP_CONTENT] 或 0（折叠）
         */
        private fun setItemHeight(height: Int) {
            // Inflating with the parent and attachToRoot set to false normally supplies layout
            // params. The fallback covers a view that has none.
            val lp = itemView.layoutParams
                ?: ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    height
                )
            if (lp.height != height) {
                lp.height = height
                itemView.layoutParams = lp
            }
        }
    }
}
