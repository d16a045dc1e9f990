/*
 * Loads funnel details for the active animation's auto funnel and writes a clicked product's name,
 * price and image into the animation. bind reads the page event type from extras and subscribes to
 * the funnel observable, so each emission triggers a fresh download. Downloads and clicks register
 * their subscriptions with the presenter. Prices use the currency set by the last successful
 * download, so clicks made before any download format with the locale's default currency.
 */
package com.obvavo.beam.presentation.editor.products

import android.os.Bundle
import com.obvavo.beam.extensions.register
import com.obvavo.beam.models.gr.GrFunnelDetails
import com.obvavo.beam.models.gr.ProductVariant
import com.obvavo.beam.presentation.base.BasePresenter
import com.obvavo.beam.repositories.AnalyticsRepository
import com.obvavo.beam.repositories.EventParameter
import com.obvavo.beam.repositories.EventType
import com.obvavo.beam.repositories.FirebaseConfigRepository
import com.obvavo.beam.repositories.beamrestapi.BeamRestApiRepository
import com.obvavo.beam.repositories.templates.ActiveAnimationRepository
import com.obvavo.beam.repositories.templates.AnimationEditorRepository
import com.obvavo.beam.repositories.templates.ProductsRepository
import java.text.NumberFormat
import java.util.Currency
import java.util.Locale

class ProductsPagePresenter(
    private val analyticsRepository: AnalyticsRepository,
    private val activeAnimationRepository: ActiveAnimationRepository,
    private val animationEditorRepository: AnimationEditorRepository,
    private val productsRepository: ProductsRepository,
    private val firebaseConfigRepository: FirebaseConfigRepository,
    private val beamRestApiRepository: BeamRestApiRepository
) : BasePresenter<ProductsPageContract.View>(),
    ProductsPageContract.Presenter {

    /**
     * Prices are formatted with the device's default locale, in the funnel's currency, when a
     * variant becomes a product model.
     */
    private val currencyFormat = NumberFormat.getCurrencyInstance(Locale.getDefault())

    private var funnelDetails: GrFunnelDetails? = null

    /**
     * Assigned in bind; calling onPageShow before bind throws.
     */
    private lateinit var pageEventType: EventType

    override fun bind(extras: Bundle?, savedInstanceState: Bundle?) {
        // Requires non-null extras holding an EventType under KEY_PAGE_EVENT_TYPE; null extras
        // throw here.
        pageEventType = extras!!.getSerializable(KEY_PAGE_EVENT_TYPE) as EventType
        // Every funnel emission starts a new download, and errors from the funnel stream go to the
        // view's toast handler.
        activeAnimationRepository.funnelObservable.subscribe({
            downloadFunnelProducts()
        }, view::handleErrorAndShowToast).register(this)
    }

    override fun onPageShow() {
        analyticsRepository.logEvent(pageEventType, EventParameter.PRODUCTS)
    }

    override fun downloadFunnelProducts() {
        // Throws before any request is made if no auto funnel info is set, so the view never
        // reaches its error state in that case.
        val autoFunnelId = activeAnimationRepository.productsSourceInfo.autoFunnelInfo!!.autofunnelId
        // The loader is shown as soon as the request is subscribed, before any result arrives.
        beamRestApiRepository.getGrFunnelDetails(autoFunnelId)
            .doOnSubscribe { view.showLoader() }
            .subscribe({
                funnelDetails = it
                // The funnel's currency code is set before products are shown, so later clicks
                // format prices in that currency.
                currencyFormat.currency = Currency.getInstance(it.salesSettings!!.currency)
                view.showProducts(it.salesSettings!!.productVariants)
            }, {
                // Any request failure shows the error view, whose retry button calls this method
                // again.
                view.showErrorState()
            }).register(this)
    }

    override fun onProductClick(product: ProductVariant) {
        // The price text is formatted with whatever currency currencyFormat holds at click time.
        val productModel = product.toProduct(currencyFormat)
        activeAnimationRepository.getCurrentProductIndex().subscribe { index ->
            with(animationEditorRepository) {
                // The three edits go to the result of deepCopy, and animationChange then hands
                // that animation over.
                val animation = deepCopy(activeAnimationRepository.animation)

                productsRepository.changeNameText(animation, index, productModel, false)
                productsRepository.changePriceText(animation, index, productModel, false)
                productsRepository.changeImage(animation, index, productModel)

                activeAnimationRepository.animationChange(animation)
            }
        }.register(this)
    }

    override fun getProductPlaceholder(): String {
        // The URL comes from the config repository and is read on every call.
        return firebaseConfigRepository.noProductPlaceholderUrl
    }

    companion object {
        /**
         * Extras key that bind reads the page's analytics event type from.
         */
        const val KEY_PAGE_EVENT_TYPE = "key_event_type"
    }
}
