/*
 * Shows a list of MiniGameBean items in a RecyclerView, each row showing a name and an icon loaded
 * with Glide. Callers either replace the whole list with updateData or add to its end with
 * appendData. Both methods swap the gameList reference and then send the matching change notice.
 * Row taps look up the current item in gameList by adapter position and pass it to onItemClick.
 */
package com.tencent.wagameglobal.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.tencent.wagameglobal.net.model.MiniGameBean
import com.tencent.wagameglobal.shared.R

class GameListAdapter(
    private val onItemClick: (MiniGameBean) -> Unit
) : RecyclerView.Adapter<GameListAdapter.GameViewHolder>() {
    private var gameList: List<MiniGameBean> = emptyList()

    /**
     * The caller's list is stored as the new reference, and every row is rebound.
     */
    fun updateData(newList: List<MiniGameBean>) {
        gameList = newList
        notifyDataSetChanged()
    }

    /**
     * An empty batch returns early, so no zero-size notice is sent. With 10 rows held and 5 added,
     * rows 10 to 14 are reported as inserted, and the existing rows stay bound.
     */
    fun appendData(moreList: List<MiniGameBean>) {
        if (moreList.isEmpty()) {
            return
        }
        val startIndex = gameList.size
        gameList = gameList + moreList
        notifyItemRangeInserted(startIndex, moreList.size)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GameViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_game, parent, false)
        return GameViewHolder(view)
    }

    override fun onBindViewHolder(holder: GameViewHolder, position: Int) {
        holder.bind(gameList[position])
    }

    override fun getItemCount(): Int = gameList.size

    inner class GameViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val ivGameIcon: ImageView = itemView.findViewById(R.id.ivGameIcon)
        private val tvGameName: TextView = itemView.findViewById(R.id.tvGameName)

        init {
            itemView.setOnClickListener {
                // The item is read when the row is tapped, not captured in bind, so a recycled
                // holder reports the item it shows now. NO_POSITION means the row has no adapter
                // position yet or any longer.
                val position = adapterPosition
                if (position != RecyclerView.NO_POSITION) {
                    onItemClick(gameList[position])
                }
            }
        }

        fun bind(game: MiniGameBean) {
            // A null appName falls back to a fixed label.
            tvGameName.text = game.appName ?: "小游戏"

            // The placeholder shows while loading and the error drawable shows on failure. Loading
            // into the same ImageView replaces the request of the row it showed before.
            Glide.with(itemView.context)
                .load(game.iconUrl)
                .placeholder(R.drawable.games)
                .error(R.drawable.games)
                .into(ivGameIcon)
        }
    }
}
