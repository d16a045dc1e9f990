/*
 * Wraps a RecyclerView adapter with empty, loading and error views and runs a hook after each kind
 * of binding. Recycle and attach/detach calls reach the base adapter only for holders whose class
 * is viewHolderClass or a subclass of it; when viewHolderClass is null, none reach it.
 */
package com.obvavo.beam.tools

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import xyz.cybersapien.recyclerele.RecyclerELEAdapter

class HookedRecyclerELEAdapter(wrapped: RecyclerView.Adapter<*>, emptyView: View?, loadingView: View?, errorView: View?, private val viewHolderClass: Class<*>? = null)
    : RecyclerELEAdapter(wrapped, emptyView, loadingView, errorView) {

    var onBindEmptyView: (() -> Unit)? = null
    var onBindLoadingView: (() -> Unit)? = null
    var onBindErrorView: (() -> Unit)? = null
    var onBindView: (() -> Unit)? = null

    /**
     * Each hook runs after the base binding, so it sees the view already bound.
     */
    override fun onBindEmptyViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        super.onBindEmptyViewHolder(holder, position)
        onBindEmptyView?.invoke()
    }

    override fun onBindLoadingViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        super.onBindLoadingViewHolder(holder, position)
        onBindLoadingView?.invoke()
    }

    override fun onBindErrorViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        super.onBindErrorViewHolder(holder, position)
        onBindErrorView?.invoke()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        onBindView?.invoke()
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        if (viewHolderClass != null && viewHolderClass.isAssignableFrom(holder.javaClass)) {
            super.onViewRecycled(holder)
        }
    }

    /**
     * Holders that do not match viewHolderClass report false, so RecyclerView does not keep them
     * after a failed recycle.
     */
    override fun onFailedToRecycleView(holder: RecyclerView.ViewHolder): Boolean {
        return if (viewHolderClass != null && viewHolderClass.isAssignableFrom(holder.javaClass)) {
            super.onFailedToRecycleView(holder)
        } else {
            false
        }
    }

    /**
     * Holders that do not match are stretched across all columns when the layout is a staggered
     * grid.
     */
    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        if (viewHolderClass != null && viewHolderClass.isAssignableFrom(holder.javaClass)) {
            super.onViewAttachedToWindow(holder)
        } else {
            (holder.itemView.layoutParams as? StaggeredGridLayoutManager.LayoutParams)?.isFullSpan = true
        }
    }

    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        if (viewHolderClass != null && viewHolderClass.isAssignableFrom(holder.javaClass)) {
            super.onViewDetachedFromWindow(holder)
        }
    }
}
