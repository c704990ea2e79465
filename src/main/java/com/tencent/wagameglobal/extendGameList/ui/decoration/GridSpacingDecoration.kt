/*
 * Gives game-list cells in a ConcatAdapter-backed grid their side and bottom spacing, while items
 * from every other adapter get no offsets. For each child, the global position is checked against
 * the game list's range. It is then shifted by the summed item counts of the adapters before the
 * game list, so columns count from the list's first item. Column 0 uses the left-column margins
 * and any other column the right-column ones.
 */
package com.tencent.wagameglobal.extendGameList.ui.decoration

import android.graphics.Rect
import android.util.TypedValue
import android.view.View
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.RecyclerView
import com.tencent.wagameglobal.extendGameList.ui.adapter.GameListAdapter

class GridSpacingDecoration(
    private val spanCount: Int,
    private val gameListAdapter: GameListAdapter,
    private val concatAdapter: ConcatAdapter,
    private val leftColumnLeftDp: Int = 20,
    private val leftColumnRightDp: Int = 8,
    private val rightColumnLeftDp: Int = 8,
    private val rightColumnRightDp: Int = 20,
    private val bottomDp: Int = 16
) : RecyclerView.ItemDecoration() {

    /**
     * Truncates rather than rounds: 20 dp at density 2.625 gives 52.5, stored as 52.
     */
    private fun toPx(dp: Int, view: View): Int {
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            dp.toFloat(),
            view.resources.displayMetrics
        ).toInt()
    }

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        val position = parent.getChildAdapterPosition(view)

        if (position == RecyclerView.NO_POSITION) return

        if (!isPositionInAdapter(position)) {
            outRect.setEmpty()
            return
        }

        // Column is computed relative to the game list's first item inside the concat adapter
        val adapterOffset = getAdapterOffset()
        val localPosition = position - adapterOffset
        // Example: with a 3-item adapter ahead of the game list and spanCount 2, global position 6
        // becomes local 3 and column 1, so it gets the right-column margins.
        val column = localPosition % spanCount

        if (column == 0) {
            outRect.left = toPx(leftColumnLeftDp, view)
            outRect.right = toPx(leftColumnRightDp, view)
        } else {
            outRect.left = toPx(rightColumnLeftDp, view)
            outRect.right = toPx(rightColumnRightDp, view)
        }

        outRect.bottom = toPx(bottomDp, view)
    }

    private fun isPositionInAdapter(globalPosition: Int): Boolean {
        var currentPosition = 0
        concatAdapter.adapters.forEach { adapter ->
            val itemCount = adapter.itemCount
            if (adapter == gameListAdapter) {
                // The range is half-open, so an empty game list matches no position.
                return globalPosition in currentPosition until (currentPosition + itemCount)
            }
            currentPosition += itemCount
        }
        return false
    }

    private fun getAdapterOffset(): Int {
        var offset = 0
        concatAdapter.adapters.forEach { adapter ->
            if (adapter == gameListAdapter) return offset
            offset += adapter.itemCount
        }
        return offset
    }
}
