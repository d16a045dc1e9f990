/*
 * Pager adapter for shape editing, with a single Color page backed by ShapeColorPageFragment.
 */
package com.obvavo.beam.presentation.editor.pagers

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.obvavo.beam.R
import com.obvavo.beam.presentation.editor.shapeElement.shapeColorPage.ShapeColorPageFragment
import com.obvavo.beam.tools.HasId

class ShapeElementAdapter(
    private val context: Context,
    fm: FragmentManager
) : FragmentStatePagerAdapter(fm), HasId {

    override fun getCount(): Int {
        return 1
    }

    /**
     * Only position 0 is within getCount; any other position yields an empty Fragment.
     */
    override fun getItem(position: Int): Fragment {
        return when (position) {
            0 -> ShapeColorPageFragment()
            else -> Fragment()
        }
    }

    /**
     * Position 0 maps to the Color string, matching the single page from getItem.
     */
    override fun getPageTitle(position: Int): CharSequence? {
        return context.getString(
            when (position) {
                0 -> R.string.color
                else -> 0
            }
        )
    }
}
