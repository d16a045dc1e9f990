/*
 * Shows the add-items list inside the share description screen's bottom sheet. onViewBound sets up
 * the list and binds each Link row so a tap sends its title to the presenter. The presenter pushes
 * rows back through updateItems and calls one of the open methods. Each of those hands a new
 * fragment to the host activity's bottom sheet. Every cast to ShareDescriptionActivity assumes
 * that activity hosts this fragment and throws otherwise.
 */
package com.obvavo.beam.presentation.share.description.chooseItemsToAdd

import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import com.obvavo.beam.R
import com.obvavo.beam.presentation.base.BaseFragment
import com.obvavo.beam.presentation.share.description.ShareDescriptionActivity
import com.obvavo.beam.presentation.share.description.link.LandingPagesLinkFragment
import com.obvavo.beam.presentation.share.description.marketingSlogan.MarketingSloganFragment
import com.obvavo.beam.presentation.share.description.productDescription.ProductDescriptionFragment
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration
import kotlinx.android.synthetic.main.fragment_choose_items_to_add_contract.*
import net.idik.lib.slimadapter.SlimAdapter
import org.koin.android.ext.android.inject

class ChooseItemsToAddFragment :
    BaseFragment<ChooseItemsToAddContract.View, ChooseItemsToAddContract.Presenter>(),
    ChooseItemsToAddContract.View {
    override val presenter: ChooseItemsToAddContract.Presenter by inject()
    override val layoutId: Int? = R.layout.fragment_choose_items_to_add_contract
    private val adapter = SlimAdapter.create()

    override fun onViewBound() {
        itemsList.layoutManager = LinearLayoutManager(activity)
        // activity!! throws if the fragment is detached, and the lookup only finds the sheet when
        // the host layout contains bottomSheetFragmentView.
        itemsList.bottomSheet = activity!!.findViewById<FrameLayout>(R.id.bottomSheetFragmentView)
        itemsList.addItemDecoration(
            HorizontalDividerItemDecoration.Builder(context)
                .colorResId(R.color.platinum)
                .sizeResId(R.dimen.divider).build()
        )
        // The adapter exists from construction but only shows rows once attached here; each row
        // shows the title in name and reacts to taps on linkContainer.
        adapter.register<Link>(R.layout.item_link_to_submenu) { item, injector ->
            injector
                .text(R.id.name, item.title)
                .clicked(R.id.linkContainer) {
                    presenter.onAddLinkClicked(item.title)
                }
        }.attachTo(itemsList)

        // The done button brings up the host's keyboard rather than closing the page.
        done.setOnClickListener { (activity as ShareDescriptionActivity).showKeyboard() }
    }

    override fun updateItems(items: List<Link>) {
        // updateData swaps in the new list, so the presenter must pass every row each time.
        adapter.updateData(items)
    }

    override fun openLandingPagesLinkPage() {
        (activity as ShareDescriptionActivity).addBottomSheetPage(LandingPagesLinkFragment())
    }

    override fun openProductDescriptionPage() {
        (activity as ShareDescriptionActivity).addBottomSheetPage(ProductDescriptionFragment())
    }

    override fun openMarketingSloganPage() {
        (activity as ShareDescriptionActivity).addBottomSheetPage(MarketingSloganFragment())
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
