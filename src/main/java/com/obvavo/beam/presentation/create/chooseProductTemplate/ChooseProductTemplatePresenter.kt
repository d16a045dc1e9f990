/*
 * Reads the source info and products from the launch extras and creates the list page only on
 * first creation. Mirrors the stored two-column setting into the view through a subscription, and
 * reports the screen name on bind and on each resume. toggleLayout logs an event and flips the
 * stored setting, and the view change arrives through that subscription.
 */
package com.obvavo.beam.presentation.create.chooseProductTemplate

import android.os.Bundle
import com.obvavo.beam.extensions.register
import com.obvavo.beam.models.local.Product
import com.obvavo.beam.models.local.ProductsSourceInfo
import com.obvavo.beam.presentation.base.BasePresenter
import com.obvavo.beam.repositories.AnalyticsRepository
import com.obvavo.beam.repositories.EventType
import com.obvavo.beam.repositories.ScreenName
import com.obvavo.beam.repositories.data.LocalSettingsRepository

class ChooseProductTemplatePresenter(
		private val localSettingsRepository: LocalSettingsRepository,
		private val analyticsRepository: AnalyticsRepository
) : BasePresenter<ChooseProductTemplateContract.View>(), ChooseProductTemplateContract.Presenter {

	companion object {
		const val PRODUCTS_SOURCE_KEY = "key_products_source"
		const val PRODUCTS_KEY = "key_products"
	}

	private lateinit var productsSourceInfo: ProductsSourceInfo

	override fun bind(extras: Bundle?, savedInstanceState: Bundle?) {
		super.bind(extras, savedInstanceState)

		// The extras must carry the source info, or the !! throws.
		productsSourceInfo = extras!!.getParcelable(PRODUCTS_SOURCE_KEY)!!
		// A non-null saved state means the fragment manager restores the page itself.
		if (savedInstanceState == null) {
			view.createListFragment(productsSourceInfo, extras.getParcelableArrayList(PRODUCTS_KEY)!!)
		}

		extras!!.getParcelableArrayList<Product>(PRODUCTS_KEY)
		localSettingsRepository.observeTwoColumnLayout().subscribe { view.twoColumnLayout = it }.register(this)
		updateScreenName()
	}

	override fun onResume() {
		super.onResume()
		updateScreenName()
	}

	private fun updateScreenName() {
		// The order of checks matters: a source from Etsy wins over a funnel, and a funnel wins
		// over a GR shop. A source matching none of them throws.
		val name = when {
			productsSourceInfo.fromEtsy -> ScreenName.ETSY_PRODUCTS_RESULTS
			productsSourceInfo.hasFunnel() -> ScreenName.AUTOFUNNELS_RESULTS
			productsSourceInfo.hasGrShop() -> ScreenName.GR_PRODUCTS_RESULTS
			else -> throw UnsupportedOperationException()
		}
		analyticsRepository.setScreenName(view.activity, name)
	}

	override fun toggleLayout() {
		// The event names the target layout, so a current two-column layout logs SHOW_LIST.
		analyticsRepository.logEvent(if (localSettingsRepository.twoColumnLayout) EventType.SHOW_LIST else EventType.SHOW_GRID)
		localSettingsRepository.twoColumnLayout = !localSettingsRepository.twoColumnLayout
	}
}
