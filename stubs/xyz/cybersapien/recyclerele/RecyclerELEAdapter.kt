// Stand-in for RecyclerELE (not served): wraps an adapter and shows its rows, or one empty, loading or error view instead.
package xyz.cybersapien.recyclerele

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

open class RecyclerELEAdapter(
    adapter: RecyclerView.Adapter<*>,
    private val emptyView: View?,
    private val loadingView: View?,
    private val errorView: View?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    @Suppress("UNCHECKED_CAST")
    private val wrapped = adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>

    var currentView = VIEW_NORMAL
        @JvmName("changeCurrentView") set(value) {
            field = value
            notifyDataSetChanged()
        }

    fun setCurrentView(view: Int) {
        currentView = view
    }

    private class StateHolder(view: View) : RecyclerView.ViewHolder(view)

    init {
        setHasStableIds(wrapped.hasStableIds())
        wrapped.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() = onWrappedChange { notifyDataSetChanged() }
            override fun onItemRangeChanged(start: Int, count: Int) = onWrappedChange { notifyItemRangeChanged(start, count) }
            override fun onItemRangeChanged(start: Int, count: Int, payload: Any?) =
                onWrappedChange { notifyItemRangeChanged(start, count, payload) }
            override fun onItemRangeInserted(start: Int, count: Int) = onWrappedChange { notifyItemRangeInserted(start, count) }
            override fun onItemRangeRemoved(start: Int, count: Int) = onWrappedChange { notifyItemRangeRemoved(start, count) }
            override fun onItemRangeMoved(from: Int, to: Int, count: Int) =
                onWrappedChange { if (count == 1) notifyItemMoved(from, to) else notifyDataSetChanged() }
        })
    }

    private inline fun onWrappedChange(notify: () -> Unit) {
        if (currentView == VIEW_NORMAL) notify()
    }

    private fun stateView(state: Int = currentView) = when (state) {
        VIEW_EMPTY -> emptyView
        VIEW_LOADING -> loadingView
        VIEW_ERROR -> errorView
        else -> null
    }

    override fun getItemCount() = when {
        currentView == VIEW_NORMAL -> wrapped.itemCount
        stateView() != null -> 1
        else -> 0
    }

    override fun getItemViewType(position: Int) =
        if (currentView == VIEW_NORMAL) wrapped.getItemViewType(position) else STATE_TYPE_BASE + currentView

    override fun getItemId(position: Int) =
        if (currentView == VIEW_NORMAL) wrapped.getItemId(position) else STATE_TYPE_BASE.toLong() + currentView

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType < STATE_TYPE_BASE + VIEW_EMPTY || viewType > STATE_TYPE_BASE + VIEW_ERROR)
            return wrapped.onCreateViewHolder(parent, viewType)
        val view = stateView(viewType - STATE_TYPE_BASE)!!
        (view.parent as? ViewGroup)?.removeView(view)
        return StateHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (currentView) {
            VIEW_EMPTY -> onBindEmptyViewHolder(holder, position)
            VIEW_LOADING -> onBindLoadingViewHolder(holder, position)
            VIEW_ERROR -> onBindErrorViewHolder(holder, position)
            else -> wrapped.onBindViewHolder(holder, position)
        }
    }

    open fun onBindEmptyViewHolder(holder: RecyclerView.ViewHolder, position: Int) {}

    open fun onBindLoadingViewHolder(holder: RecyclerView.ViewHolder, position: Int) {}

    open fun onBindErrorViewHolder(holder: RecyclerView.ViewHolder, position: Int) {}

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        if (holder !is StateHolder) wrapped.onViewRecycled(holder)
    }

    override fun onFailedToRecycleView(holder: RecyclerView.ViewHolder) =
        holder !is StateHolder && wrapped.onFailedToRecycleView(holder)

    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        if (holder !is StateHolder) wrapped.onViewAttachedToWindow(holder)
    }

    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        if (holder !is StateHolder) wrapped.onViewDetachedFromWindow(holder)
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) = wrapped.onAttachedToRecyclerView(recyclerView)

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) = wrapped.onDetachedFromRecyclerView(recyclerView)

    companion object {
        const val VIEW_NORMAL = 100
        const val VIEW_EMPTY = 101
        const val VIEW_LOADING = 102
        const val VIEW_ERROR = 103
        private const val STATE_TYPE_BASE = Int.MIN_VALUE / 2
    }
}
