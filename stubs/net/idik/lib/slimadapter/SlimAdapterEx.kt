// Stand-in for SlimAdapter (not served): a SlimAdapter that shows a given view while it has no items.
package net.idik.lib.slimadapter

import android.view.View
import android.view.ViewGroup

open class SlimAdapterEx protected constructor() : SlimAdapter() {
    private var emptyView: View? = null

    private val showsEmpty get() = emptyView != null && super.getItemCount() == 0

    fun enableEmptyView(view: View): SlimAdapterEx {
        emptyView = view
        notifyDataSetChanged()
        return this
    }

    override fun getItemCount() = if (showsEmpty) 1 else super.getItemCount()

    override fun getItemViewType(position: Int) = if (showsEmpty) EMPTY_TYPE else super.getItemViewType(position)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SlimViewHolder {
        if (viewType != EMPTY_TYPE) return super.onCreateViewHolder(parent, viewType)
        val view = emptyView!!
        (view.parent as? ViewGroup)?.removeView(view)
        return SlimViewHolder(view)
    }

    override fun onBindViewHolder(holder: SlimViewHolder, position: Int) {
        if (holder.itemViewType != EMPTY_TYPE) super.onBindViewHolder(holder, position)
    }

    private companion object {
        const val EMPTY_TYPE = -2
    }
}
