/*
 * Loads the variants of the active autofunnel and passes them to the view, both on bind and on
 * retry. In each load, subscribing shows the loader and the funnel details are mapped to their
 * variants. Success then goes to showItems and any error goes to showErrorState. Tapping a variant
 * logs an analytics event and adds its description to the share description repository.
 */
package com.obvavo.beam.presentation.share.description.productDescription

import android.os.Bundle

import com.obvavo.beam.extensions.register
import com.obvavo.beam.models.gr.GrFunnelDetails
import com.obvavo.beam.models.gr.ProductVariant
import com.obvavo.beam.presentation.base.BasePresenter
import com.obvavo.beam.repositories.AnalyticsRepository
import com.obvavo.beam.repositories.EventType
import com.obvavo.beam.repositories.ShareDescriptionRepository
import com.obvavo.beam.repositories.beamrestapi.BeamRestApiRepository
import com.obvavo.beam.repositories.templates.ActiveAnimationRepository

import io.reactivex.functions.Consumer
import io.reactivex.functions.Function

class ProductDescriptionPresenter(
        private val activeAnimationRepository: ActiveAnimationRepository,
        private val beamRestApiRepository: BeamRestApiRepository,
        private val shareProductDescriptionRepository: ShareDescriptionRepository,
        private val analyticsRepository: AnalyticsRepository
): BasePresenter<ProductDescriptionContract.View>(), ProductDescriptionContract.Presenter {

    override fun bind(extras: Bundle?, savedInstanceState: Bundle?) {
        loadProducts()
    }

    override fun onRetryClick() {
        loadProducts()
    }

    /**
     * Only the description text is passed on; the variant itself is not kept here.
     */
    override fun onDescriptionClicked(product: ProductVariant) {
        analyticsRepository.logEvent(EventType.AF_DESCRIPTION_ADDED)
        shareProductDescriptionRepository.addDescription(product.description)
    }

    private fun loadProducts() {
        // autoFunnelInfo!! is evaluated before the chain is built, so a missing funnel throws here
        // and never reaches the error consumer; each call starts a new subscription that is
        // registered with this presenter.
        beamRestApiRepository.getGrFunnelDetails(activeAnimationRepository.productsSourceInfo.autoFunnelInfo!!.autofunnelId)
                .doOnSubscribe { view.showLoader() }
                .map(FunnelProductsMapper)
                .subscribe(FunctionConsumer(ShowItemsFunction(view)), Consumer { view.showErrorState() })
                .register(this)
    }

    private object FunnelProductsMapper: Function<GrFunnelDetails, List<ProductVariant>> {
        override fun apply(t: GrFunnelDetails): List<ProductVariant> = extractProductVariants(t)
        /**
         * salesSettings!! throws inside map, and RxJava routes that to the error consumer, so
         * missing sales settings show the error state.
         */
        fun extractProductVariants(details: GrFunnelDetails): List<ProductVariant> = details.salesSettings!!.productVariants
    }

    /**
     * Keeps the view so the success consumer can call showItems with the mapped list.
     */
    private class ShowItemsFunction(private val view: ProductDescriptionContract.View): (List<ProductVariant>) -> Unit {
        override fun invoke(p1: List<ProductVariant>) { forwardItems(p1) }
        fun forwardItems(items: List<ProductVariant>) { view.showItems(items) }
    }

}
