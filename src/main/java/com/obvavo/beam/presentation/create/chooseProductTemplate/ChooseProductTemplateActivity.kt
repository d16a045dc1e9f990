/*
 * Hosts the product-template picker screen, with a presenter resolved lazily from Koin driving it
 * through the contract. When the presenter calls createListFragment, a page fragment gets the
 * source info and product list as arguments and is added to the container. Setting twoColumnLayout
 * rebuilds the options menu so the toggle icon matches the current layout. Tapping that item only
 * asks the presenter to toggle, and the new value comes back through twoColumnLayout.
 */
package com.obvavo.beam.presentation.create.chooseProductTemplate

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import com.obvavo.beam.R
import com.obvavo.beam.models.local.Product
import com.obvavo.beam.models.local.ProductsSourceInfo
import com.obvavo.beam.presentation.base.BaseActivity
import com.obvavo.beam.presentation.create.chooseProductTemplate.chooseProductTemplatePage.ChooseProductTemplatePageFragment
import kotlinx.android.synthetic.main.activity_choose_funnel_template.*
import org.koin.android.ext.android.get

class ChooseProductTemplateActivity :
		BaseActivity<ChooseProductTemplateContract.View, ChooseProductTemplateContract.Presenter>(),
		ChooseProductTemplateContract.View {

	override val layoutId = R.layout.activity_choose_funnel_template

	override val presenter by lazy { get<ChooseProductTemplateContract.Presenter>() }

	override fun onViewBound() {
		setSupportActionBar(toolbar)
		setupActionBar(R.string.pick_design)
	}

	override fun createListFragment(productsSourceInfo: ProductsSourceInfo, products: ArrayList<Product>) {
		supportFragmentManager.beginTransaction().apply {
			val page = ChooseProductTemplatePageFragment().apply {
				arguments = Bundle().apply {
					putParcelable(ChooseProductTemplatePresenter.PRODUCTS_SOURCE_KEY, productsSourceInfo)
					putParcelableArrayList(ChooseProductTemplatePresenter.PRODUCTS_KEY, products)
				}
			}
			// Uses add rather than replace because the presenter calls this only when there is no
			// saved state, so a restored page is not stacked with a second one.
			add(R.id.container, page)
			commit()
		}
	}

	override var twoColumnLayout: Boolean = false
		set(value) {
			field = value
			// Forces onCreateOptionsMenu to run again so the icon is picked from the new value.
			invalidateOptionsMenu()
		}

	override fun onCreateOptionsMenu(menu: Menu): Boolean {
		menuInflater.inflate(R.menu.change_layout_menu, menu)
		// The icon shows the layout a tap switches to: two columns shows the one-column icon.
		menu.findItem(R.id.changeLayout).setIcon(if (twoColumnLayout) R.drawable.ic_1_column else R.drawable.ic_2_column)
		return true
	}

	override fun onOptionsItemSelected(item: MenuItem): Boolean = when (item.itemId) {
		R.id.changeLayout -> {
			presenter.toggleLayout()
			true
		}
		else -> super.onOptionsItemSelected(item)
	}
}
