package com.obvavo.beam.tools

import android.view.View
import androidx.viewpager.widget.PagerAdapter

/**
 * A pager adapter without pages, set while no editor panel is open.
 */
object EmptyViewPager : PagerAdapter(), HasId {

    override fun getCount() = 0

    override fun isViewFromObject(view: View, `object`: Any) = view === `object`
}
