/*
 * Pager adapter for the background color editor, with a single Color page.
 */
package com.obvavo.beam.presentation.editor.pagers

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.obvavo.beam.R
import com.obvavo.beam.presentation.editor.backgroundColorPage.BackgroundColorPageFragment
import com.obvavo.beam.tools.HasId

class BackgroundColorAdapter(private val context: Context, fm: FragmentManager) : FragmentStatePagerAdapter(fm), HasId {

    override fun getCount(): Int {
        return 1
    }

    /**
     * getCount limits valid positions to 0; any other position yields an empty Fragment.
     */
    override fun getItem(position: Int): Fragment {
        return when (position) {
            0 -> BackgroundColorPageFragment()
            else -> Fragment()
        }
    }

    /**
     * Position 0 maps to the Color string, so the title matches the page getItem returns.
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
