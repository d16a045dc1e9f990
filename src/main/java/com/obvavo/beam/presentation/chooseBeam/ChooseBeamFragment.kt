/*
 * Shows categories as swipeable pages under a tab strip, with one ChooseBeamPageFragment per
 * Category built by the inner adapter. The presenter is fetched lazily from Koin and drives the
 * screen: it calls showLoader and then showCategories, and it changes twoColumnLayout. Tab
 * selections, menu taps and dialog buttons go back to the presenter. Swiping stops the visible
 * page's animation, and reselecting a tab scrolls that page to the top.
 */
package com.obvavo.beam.presentation.chooseBeam

import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import com.afollestad.materialdialogs.MaterialDialog
import com.obvavo.beam.R
import com.obvavo.beam.models.database.Category
import com.obvavo.beam.models.database.CategoryType
import com.obvavo.beam.presentation.base.AnimationPageFragment
import com.obvavo.beam.presentation.base.BaseFragment
import com.obvavo.beam.presentation.chooseBeam.chooseBeamPage.ChooseBeamPageFragment
import com.google.android.material.tabs.TabLayout
import java.util.Locale
import org.koin.android.ext.android.getKoin

class ChooseBeamFragment : BaseFragment<ChooseBeamContract.View, ChooseBeamContract.Presenter>(), ChooseBeamContract.View {

    override val presenter by lazy {
        getKoin().get<ChooseBeamContract.Presenter>()
    }

    /**
     * Setting this invalidates the options menu, so onCreateOptionsMenu runs again and swaps the
     * layout icon; with no activity attached only the field changes.
     */
    override var twoColumnLayout = false
        set(value) {
            field = value
            activity?.invalidateOptionsMenu()
        }

    override val layoutId = R.layout.fragment_choose_beam

    override fun onViewBound() {
        (activity as AppCompatActivity).setSupportActionBar(requireView().findViewById(R.id.toolbar))
        requireActivity().setTitle(R.string.choose_beam)

        // Any state other than idle, meaning dragging or settling, stops the visible page's
        // animation before the pager leaves it.
        requireView().findViewById<ViewPager>(R.id.categoryPager).addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageScrollStateChanged(state: Int) {
                if (state != ViewPager.SCROLL_STATE_IDLE) {
                    getCurrentPage().stopAnim()
                }
            }
        })

        // Without this the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // called.
        setHasOptionsMenu(true)
    }

    override fun showLoader() {
        requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
    }

    override fun showCategories(
        items: List<Category>,
        selectedCategoryType: CategoryType?,
        selectedKey: String?
    ) {
        requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
        // The tabs take their titles from the pager adapter's getPageTitle once the adapter is set
        // below.
        requireView().findViewById<TabLayout>(R.id.categoryTabs).setupWithViewPager(requireView().findViewById(R.id.categoryPager))

        // The title is lowercased with the device locale before it reaches the presenter, so the
        // ALL tab sends all and a category titled Food sends food.
        requireView().findViewById<TabLayout>(R.id.categoryTabs).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                presenter.onItemSelect(tab.text.toString().lowercase(Locale.getDefault()))
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
                // not implemented
            }

            override fun onTabReselected(tab: TabLayout.Tab) {
                // not implemented
            }
        })

        // This second listener only reacts to a tab tapped again, scrolling the visible page back
        // to the top.
        requireView().findViewById<TabLayout>(R.id.categoryTabs).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab) {
                getCurrentPage().scrollToTop()
            }

            override fun onTabSelected(tab: TabLayout.Tab) {
                // not implemented
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
                // not implemented
            }
        })
        requireView().findViewById<ViewPager>(R.id.categoryPager).adapter = CategoryPageAdapter(childFragmentManager, items)

        // A start page is chosen only when a type is given. An item matches when both its type and
        // its key agree, and a null key matches only an empty key. If several items match, the
        // last one wins, and passing false jumps there without animation.
        selectedCategoryType?.let {
            items.forEachIndexed { index, category ->
                if (category.categoryType == it && category.key == (selectedKey ?: "")) {
                    requireView().findViewById<ViewPager>(R.id.categoryPager).setCurrentItem(index, false)
                }
            }
        }
    }

    // The currently visible animated page among the child fragments
    private fun getCurrentPage(): AnimationPageFragment<*, *, *> {
        // Takes the first child with the visible hint set that is an animation page; if none is
        // found, the cast of null throws.
        return childFragmentManager.fragments.firstOrNull {
            it.userVisibleHint && it is AnimationPageFragment<*, *, *>
        } as AnimationPageFragment<*, *, *>
    }

    /**
     * The icon shows the layout a tap would switch to: while two columns are shown, the one-column
     * icon appears.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.search_menu, menu)
        inflater.inflate(R.menu.change_layout_menu, menu)

        menu.findItem(R.id.changeLayout).setIcon(
            if (twoColumnLayout) {
                R.drawable.ic_1_column
            } else {
                R.drawable.ic_2_column
            }
        )
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Returning true marks the item as handled; other ids fall through to the superclass.
        return when (item.itemId) {
            R.id.changeLayout -> {
                presenter.toggleLayout()
                true
            }
            R.id.search -> {
                presenter.openSearch()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun displayAskForBusinessTypeDialog() {
        // context!! throws if the fragment is detached; each button only forwards the choice to
        // the presenter.
        MaterialDialog(context!!).show {
            title(R.string.business_type)
            message(R.string.set_your_business_type)
            positiveButton(R.string.set) { presenter.onOpenBusinessTypeClicked() }
            negativeButton(R.string.not_now) { presenter.onCancelOpenBusinessTypeClicked() }
        }
    }

    /**
     * Being inner lets getPageTitle call the fragment's getString.
     */
    inner class CategoryPageAdapter(fm: FragmentManager, private val items: List<Category>) :
        FragmentStatePagerAdapter(fm) {
        /**
         * Each page gets its category type under beam_page_type; only CATEGORY items also carry
         * their key under category_id.
         */
        override fun getItem(position: Int): ChooseBeamPageFragment {
            val chooseBeamPageFragment = ChooseBeamPageFragment()

            val bundle = Bundle()
            bundle.putSerializable(
                "beam_page_type",
                items[position].categoryType
            )

            if (items[position].categoryType == CategoryType.CATEGORY) {
                bundle.putString(
                    "category_id",
                    items[position].key
                )
            }

            chooseBeamPageFragment.arguments = bundle

            return chooseBeamPageFragment
        }

        override fun getCount(): Int {
            return items.size
        }

        override fun getPageTitle(position: Int): String {
            return when (items[position].categoryType) {
                // ALL is a fixed literal, while the other fixed tabs come from string resources
                // and categories use their own name.
                CategoryType.ALL -> "ALL"
                CategoryType.LATEST -> getString(R.string.newest)
                CategoryType.POPULAR -> getString(R.string.popular)
                CategoryType.CATEGORY -> items[position].name
            }
        }
    }
}
