/*
 * Pager adapter for badge editing with two pages, Badge and Position; both titles and fragments
 * are chosen by position.
 */
package com.obvavo.beam.presentation.editor.pagers

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.obvavo.beam.R
import com.obvavo.beam.presentation.editor.badge.BadgePageFragment
import com.obvavo.beam.presentation.editor.badgePosition.BadgePositionPageFragment
import com.obvavo.beam.tools.HasId

class BadgeAdapter(
    private val context: Context,
    fm: FragmentManager
) : FragmentStatePagerAdapter(fm), HasId {

    override fun getCount(): Int {
        return 2
    }

    /**
     * A new fragment is made on each call; positions beyond 1 fall outside getCount and yield an
     * empty Fragment.
     */
    override fun getItem(position: Int): Fragment {
        return when (position) {
            0 -> BadgePageFragment()
            1 -> BadgePositionPageFragment()
            else -> Fragment()
        }
    }

    /**
     * Titles use the same indices as getItem: 0 is Badge and 1 is Position.
     */
    override fun getPageTitle(position: Int): CharSequence? {
        return context.getString(
            when (position) {
                0 -> R.string.badge
                1 -> R.string.position
                else -> 0
            }
        )
    }
}
