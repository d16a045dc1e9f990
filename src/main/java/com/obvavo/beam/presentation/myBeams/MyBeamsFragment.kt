/*
 * Shows published and draft beams in a two-tab pager under a toolbar used as the action bar. Pager
 * and tab events are passed to the matching child page, which then runs its own selection or
 * scroll-to-top handling.
 */
package com.obvavo.beam.presentation.myBeams

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.obvavo.beam.R
import com.obvavo.beam.presentation.base.AnimationPageFragment
import com.obvavo.beam.presentation.base.BaseFragment
import com.obvavo.beam.presentation.myBeams.draftsPage.DraftsPageFragment
import com.obvavo.beam.presentation.myBeams.publishedPage.PublishedPageFragment
import com.google.android.material.tabs.TabLayout
import kotlinx.android.synthetic.main.fragment_my_beams.*
import org.koin.android.ext.android.inject

class MyBeamsFragment: BaseFragment<MyBeamsContract.View, MyBeamsContract.Presenter>(), MyBeamsContract.View {

  override val layoutId = R.layout.fragment_my_beams

  override val presenter: MyBeamsContract.Presenter by inject()

  /**
   * Runs once the layout views are bound, so the toolbar, tabs and pager exist here.
   */
  override fun onViewBound() {
    (activity as AppCompatActivity).setSupportActionBar(toolbar)
    activity.setTitle(R.string.beams)

    myBeamsTabs.setupWithViewPager(myBeamsPager)
    myBeamsPager.adapter = MyBeamsPageAdapter(childFragmentManager)
    myBeamsPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
      // Rebuilds the tag FragmentPagerAdapter gives each page from the pager id and position; a
      // page not yet created, or of another type, makes the cast null and the call is skipped.
      override fun onPageSelected(position: Int) {
        (childFragmentManager.findFragmentByTag("android:switcher:" + myBeamsPager.id + ":" + position) as? AnimationPageFragment<*, *, *>)
          ?.onPageSelected()
      }
    })
    myBeamsTabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
      // Only reselection is handled: tapping the current tab again scrolls that page to the top.
      override fun onTabReselected(tab: TabLayout.Tab) {
        (childFragmentManager.findFragmentByTag("android:switcher:" + myBeamsPager.id + ":" + tab.position) as? AnimationPageFragment<*, *, *>)
          ?.scrollToTop()
      }

      override fun onTabUnselected(tab: TabLayout.Tab) {
      }

      override fun onTabSelected(tab: TabLayout.Tab) {
      }
    })
  }

  inner class MyBeamsPageAdapter(fm: FragmentManager): FragmentPagerAdapter(fm) {

    /**
     * Position 0 is the published page and any other position is the drafts page; getCount keeps
     * positions to 0 and 1.
     */
    override fun getItem(position: Int) = (if (position == 0) PublishedPageFragment() else DraftsPageFragment()) as AnimationPageFragment<*, *, *>

    override fun getPageTitle(position: Int) = getString(if (position == 0) R.string.published else R.string.drafts)

    override fun getCount() = 2
  }
}
