// Stand-in for recyclerview-flexibledivider (not served): draws a divider after each row but the last, unless the provider hides it.
package com.yqritc.recyclerviewflexibledivider

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

abstract class FlexibleDividerDecoration internal constructor(builder: Builder<*>, private val horizontal: Boolean) :
    RecyclerView.ItemDecoration() {
    private val paint = Paint().apply { color = builder.color }
    private val size = builder.size
    private val margin = builder.margin
    private val provider = builder.provider

    fun interface VisibilityProvider {
        fun shouldHideDivider(position: Int, parent: RecyclerView): Boolean
    }

    private fun shows(view: View, parent: RecyclerView): Boolean {
        val position = parent.getChildAdapterPosition(view)
        return position != RecyclerView.NO_POSITION && position < (parent.adapter?.itemCount ?: 0) - 1 &&
            provider?.shouldHideDivider(position, parent) != true
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        if (!shows(view, parent)) outRect.setEmpty()
        else if (horizontal) outRect.set(0, 0, 0, size) else outRect.set(0, 0, size, 0)
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            if (!shows(child, parent)) continue
            val lp = child.layoutParams as RecyclerView.LayoutParams
            if (horizontal) {
                val top = child.bottom + lp.bottomMargin + child.translationY
                c.drawRect((parent.paddingLeft + margin).toFloat(), top,
                    (parent.width - parent.paddingRight - margin).toFloat(), top + size, paint)
            } else {
                val left = child.right + lp.rightMargin + child.translationX
                c.drawRect(left, (child.top + margin).toFloat(), left + size, (child.bottom - margin).toFloat(), paint)
            }
        }
    }

    @Suppress("UNCHECKED_CAST")
    abstract class Builder<T : Builder<T>>(context: Context?) {
        private val context = context!!
        /**
         * Starts as a faint black line about one dp thick; the library instead draws the theme's
         * listDivider drawable when no colour is given.
         */
        internal var color = 0x1F000000
        internal var size = Math.max(1, this.context.resources.displayMetrics.density.toInt())
        internal var margin = 0
        internal var provider: VisibilityProvider? = null

        fun color(color: Int): T = apply { this.color = color } as T
        fun colorResId(colorRes: Int): T = color(ContextCompat.getColor(context, colorRes))
        fun sizeResId(sizeRes: Int): T = apply { size = context.resources.getDimensionPixelSize(sizeRes) } as T
        fun marginResId(marginRes: Int): T = apply { margin = context.resources.getDimensionPixelSize(marginRes) } as T
        fun visibilityProvider(provider: VisibilityProvider): T = apply { this.provider = provider } as T
    }
}
