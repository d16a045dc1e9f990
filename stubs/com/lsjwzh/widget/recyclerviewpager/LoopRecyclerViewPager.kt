// Stand-in for RecyclerViewPager (not served): a RecyclerView that snaps page by page and repeats its adapter's items without end.
package com.lsjwzh.widget.recyclerviewpager

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView

open class LoopRecyclerViewPager(context: Context?, attrs: AttributeSet?) : RecyclerView(context!!, attrs) {
    private val snapHelper = PagerSnapHelper()
    private var inner: Adapter<ViewHolder>? = null

    init {
        if (layoutManager == null) layoutManager = LinearLayoutManager(getContext(), HORIZONTAL, false)
        snapHelper.attachToRecyclerView(this)
    }

    val currentPosition: Int
        get() = layoutManager?.let { snapHelper.findSnapView(it) }?.let { getChildAdapterPosition(it) }
            ?.takeIf { it != NO_POSITION } ?: 0

    fun getActualCurrentPosition(): Int {
        val count = inner?.itemCount ?: 0
        return if (count == 0) 0 else currentPosition % count
    }

    @Suppress("UNCHECKED_CAST")
    override fun setAdapter(adapter: Adapter<*>?) {
        inner = adapter as Adapter<ViewHolder>?
        super.setAdapter(adapter?.let { LoopAdapter(it) })
        scrollToMiddle()
    }

    private fun scrollToMiddle() {
        val count = inner?.itemCount ?: 0
        if (count > 0) scrollToPosition(Int.MAX_VALUE / 2 - (Int.MAX_VALUE / 2) % count)
    }

    private inner class LoopAdapter(private val adapter: Adapter<ViewHolder>) : Adapter<ViewHolder>() {
        init {
            adapter.registerAdapterDataObserver(object : AdapterDataObserver() {
                override fun onChanged() = changed()
                override fun onItemRangeChanged(start: Int, count: Int) = changed()
                override fun onItemRangeInserted(start: Int, count: Int) = changed()
                override fun onItemRangeRemoved(start: Int, count: Int) = changed()
                override fun onItemRangeMoved(from: Int, to: Int, count: Int) = changed()
            })
        }

        private fun changed() {
            notifyDataSetChanged()
            scrollToMiddle()
        }

        override fun getItemCount() = if (adapter.itemCount == 0) 0 else Int.MAX_VALUE

        override fun getItemViewType(position: Int) = adapter.getItemViewType(position % adapter.itemCount)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = adapter.onCreateViewHolder(parent, viewType)

        override fun onBindViewHolder(holder: ViewHolder, position: Int) =
            adapter.onBindViewHolder(holder, position % adapter.itemCount)
    }
}
