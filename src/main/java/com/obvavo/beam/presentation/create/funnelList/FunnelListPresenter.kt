/*
 * Loads funnels from the REST repository on bind, filters and sorts them, shows either the list or
 * an empty screen, and can open a funnel named in the extras. Opening a funnel fetches its
 * details, then either shows a missing-products alert or starts product template selection with
 * the funnel and its products. Both subscriptions are registered with the presenter.
 */
package com.obvavo.beam.presentation.create.funnelList

import android.os.Bundle
import com.obvavo.beam.extensions.register
import com.obvavo.beam.models.database.AutoFunnelInfo
import com.obvavo.beam.models.local.ProductsSourceInfo
import com.obvavo.beam.presentation.base.BaseAnalyticsPresenter
import com.obvavo.beam.presentation.create.chooseProductTemplate.ChooseProductTemplateActivity
import com.obvavo.beam.repositories.AnalyticsRepository
import com.obvavo.beam.repositories.NoProductsInFunnel
import com.obvavo.beam.repositories.ScreenName
import com.obvavo.beam.repositories.beamrestapi.BeamRestApiRepository
import io.reactivex.functions.Consumer
import java.text.NumberFormat
import java.util.Currency
import java.util.Locale

class FunnelListPresenter(
    analyticsRepository: AnalyticsRepository,
    private val beamRestApiRepository: BeamRestApiRepository
) : BaseAnalyticsPresenter<FunnelListContract.View>(analyticsRepository, ScreenName.AUTOFUNNELS_LIST), FunnelListContract.Presenter {

    companion object {
        const val OPEN_FUNNEL_ID = "openFunnelId"
    }

    /**
     * Built once for the device locale, then given each funnel's currency before its variants are
     * converted, so it is mutable state shared across clicks.
     */
    private var currencyFormat: NumberFormat = NumberFormat.getCurrencyInstance(Locale.getDefault())

    override fun bind(extras: Bundle?, savedInstanceState: Bundle?) {
        super.bind(extras, savedInstanceState)

        val openFunnelId = extras?.getString(OPEN_FUNNEL_ID)

        // The loader is shown on subscribe and hidden on error before the toast handler runs.
        beamRestApiRepository.getGrFunnels()
            .map (FunnelFilterSorter)
            .doOnSubscribe { view.showLoader() }
            .doOnError { view.hideLoader () }
            .subscribe(
                Consumer {
                    if (it.isEmpty()) view.showEmptyScreen() else view.showItems(it)
                    // If a loaded funnel's autofunnelId equals the id from the extras, the details
                    // request starts and the loader stays up until that request hides it;
                    // otherwise the loader is hidden here.
                    if (it.any { it.autofunnelId == openFunnelId }) onFunnelClick(openFunnelId!!)
                    else view.hideLoader()
                },
                ActionConsumer(ErrorToastFunction(view))
            )
            .register(this)

    }

    override fun onFunnelClick(funnelId: String) {
        beamRestApiRepository.getGrFunnelDetails(funnelId)
            .doOnSubscribe { view.showLoader() }
            .doOnError { view.hideLoader() }
            .subscribe(
                Consumer {
                    // Sales funnels need at least one product variant; with none, the loader is
                    // hidden and a NoProductsInFunnel alert is shown instead of navigating.
                    if (AutoFunnelInfo.isSalesType(it.type) && it.salesSettings!!.productVariants.isEmpty()) {
                        view.hideLoader()
                        view.handleErrorAndShowAlert(NoProductsInFunnel())
                    } else {
                        view.hideLoaderOnResume()
                        view.startActivity(ChooseProductTemplateActivity::class.java) {
                            val products = it.salesSettings?.let { settings ->
                                currencyFormat.currency = Currency.getInstance(settings.currency)
                                settings.productVariants.map { it.toProduct(currencyFormat) }
                            }.orEmpty()
                            putExtra("key_products_source", ProductsSourceInfo.createFrom(it))
                            putParcelableArrayListExtra("key_products",
                                java.util.ArrayList(products))
                        }
                    }
                },
                ActionConsumer(AlertErrorFunction(view))
            ).register(this)

    }
}
