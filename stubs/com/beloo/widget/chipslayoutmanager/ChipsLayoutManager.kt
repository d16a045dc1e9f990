// Stand-in for ChipsLayoutManager (not served): lays items out left to right, starting a new row when one is full; scrolls vertically.
package com.beloo.widget.chipslayoutmanager

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.max

class ChipsLayoutManager private constructor() : RecyclerView.LayoutManager() {
    private var scrollY = 0
    private var contentHeight = 0

    override fun generateDefaultLayoutParams() =
        RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)

    override fun isAutoMeasureEnabled() = true

    override fun canScrollVertically() = true

    /**
     * Every item is bound and attached on each layout pass and none is recycled, unlike the
     * library, which lays out only the rows in view; child gravity and the other builder options
     * do not exist here.
     */
    override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
        detachAndScrapAttachedViews(recycler)
        val right = width - paddingRight
        var x = paddingLeft
        var y = paddingTop
        var rowHeight = 0
        val frames = ArrayList<IntArray>()
        for (i in 0 until state.itemCount) {
            val view = recycler.getViewForPosition(i)
            addView(view)
            measureChildWithMargins(view, 0, 0)
            val lp = view.layoutParams as RecyclerView.LayoutParams
            val w = getDecoratedMeasuredWidth(view) + lp.leftMargin + lp.rightMargin
            val h = getDecoratedMeasuredHeight(view) + lp.topMargin + lp.bottomMargin
            if (x + w > right && x > paddingLeft) {
                x = paddingLeft
                y += rowHeight
                rowHeight = 0
            }
            frames.add(intArrayOf(x, y, x + w, y + h))
            x += w
            rowHeight = max(rowHeight, h)
        }
        contentHeight = y + rowHeight + paddingBottom
        scrollY = scrollY.coerceIn(0, max(0, contentHeight - height))
        frames.forEachIndexed { i, f -> layoutDecoratedWithMargins(getChildAt(i)!!, f[0], f[1] - scrollY, f[2], f[3] - scrollY) }
    }

    override fun scrollVerticallyBy(dy: Int, recycler: RecyclerView.Recycler, state: RecyclerView.State): Int {
        val consumed = (scrollY + dy).coerceIn(0, max(0, contentHeight - height)) - scrollY
        scrollY += consumed
        offsetChildrenVertical(-consumed)
        return consumed
    }

    class Builder internal constructor() {
        fun build() = ChipsLayoutManager()
    }

    companion object {
        @JvmStatic
        fun newBuilder(@Suppress("UNUSED_PARAMETER") context: Context) = Builder()
    }
}
