package com.obvavo.beam.view

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.TextView
import com.google.android.material.R as MaterialR
import com.google.android.material.bottomnavigation.BottomNavigationView as MaterialBottomNavigationView

/**
 * Material's bottom navigation with setters for the item labels' size and typeface.
 */
class BottomNavigationView(context: Context, attrs: AttributeSet?) : MaterialBottomNavigationView(context, attrs) {

    /** The position of the selected item in the menu. */
    val currentItem: Int
        get() = (0 until menu.size()).indexOfFirst { menu.getItem(it).itemId == selectedItemId }

    /**
     * Without animation the selected label keeps the size of the others, so it doesn't grow.
     */
    fun enableAnimation(enable: Boolean) {
        if (!enable) forEachItem { small, large -> large.setTextSize(TypedValue.COMPLEX_UNIT_PX, small.textSize) }
    }

    fun setTextSize(sp: Float) = forEachItem { small, large ->
        small.textSize = sp
        large.textSize = sp
    }

    fun setTypeface(typeface: Typeface) = forEachItem { small, large ->
        small.typeface = typeface
        large.typeface = typeface
    }

    // Each item view carries its menu item's id.
    private fun forEachItem(action: (small: TextView, large: TextView) -> Unit) {
        for (i in 0 until menu.size()) {
            val item = findViewById<View>(menu.getItem(i).itemId)
            action(item.findViewById(MaterialR.id.smallLabel), item.findViewById(MaterialR.id.largeLabel))
        }
    }
}
