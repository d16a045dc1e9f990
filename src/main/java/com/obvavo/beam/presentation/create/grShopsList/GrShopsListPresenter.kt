/*
 * Loads Gr shops from the REST repository on bind, sorts them newest first, and shows them, an
 * empty screen or an error toast, with a loader around the request; tapping a shop opens its
 * product list.
 */
package com.obvavo.beam.presentation.create.grShopsList

import android.os.Bundle
import com.obvavo.beam.extensions.register
import com.obvavo.beam.models.gr.GrShop
import com.obvavo.beam.models.local.ProductsSource
import com.obvavo.beam.presentation.base.BaseAnalyticsPresenter
import com.obvavo.beam.presentation.create.grProductsList.GrProductListActivity
import com.obvavo.beam.repositories.AnalyticsRepository
import com.obvavo.beam.repositories.ScreenName
import com.obvavo.beam.repositories.beamrestapi.BeamRestApiRepository
import io.reactivex.functions.Consumer

class GrShopsListPresenter(
    analyticsRepository: AnalyticsRepository,
    private val beamRestApiRepository: BeamRestApiRepository
) :
    BaseAnalyticsPresenter<GrShopsListContract.View>(analyticsRepository, ScreenName.GR_SHOPS),
    GrShopsListContract.Presenter {

    /**
     * showLoader runs on subscribe and hideLoader runs in doFinally, so the loader clears after
     * success, error or disposal.
     */
    override fun bind(extras: Bundle?, savedInstanceState: Bundle?) {
        super.bind(extras, savedInstanceState)
        beamRestApiRepository
            .getGrShops()
            // newest shops first
            .map { it.sortedByDescending { shop -> shop.createdOnDate } }
            .doOnSubscribe { view.showLoader() }
            .doFinally { view.hideLoader() }
            .subscribe(Consumer {
                // An empty result shows the empty screen rather than an empty list.
                if (it.isEmpty()) {
                    view.showEmptyScreen()
                } else {
                    view.showItems(it)
                }
            }, view::handleErrorAndShowToast)
            .register(this)
    }

    override fun onGrShopClick(item: ProductsSource) {
        view.startActivity(GrProductListActivity::class.java) {
            // The cast throws ClassCastException for any ProductsSource that is not a GrShop.
            putExtra("key_shop", item as GrShop)
        }
    }
}
