/*
 * Loads an Etsy shop's listings 50 at a time and turns them into Product items with prices
 * formatted in each listing's currency. bind watches the Etsy account, and every account emission
 * resets paging and replaces the list with page 1. loadPage then appends later pages using the
 * current account. The shared page counter goes up only after a fetch succeeds. Paging errors go
 * through a throttled subject rather than straight to the view.
 */
package com.obvavo.beam.presentation.create.etsyProductsList

import android.os.Bundle
import com.obvavo.beam.extensions.perform
import com.obvavo.beam.extensions.register
import com.obvavo.beam.models.local.Product
import com.obvavo.beam.models.local.ProductsSourceInfo
import com.obvavo.beam.presentation.base.BaseAnalyticsPresenter
import com.obvavo.beam.presentation.create.chooseProductTemplate.ChooseProductTemplateActivity
import com.obvavo.beam.repositories.AnalyticsRepository
import com.obvavo.beam.repositories.FirebaseConfigRepository
import com.obvavo.beam.repositories.ScreenName
import com.obvavo.beam.repositories.etsy.EtsyRepository
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.PublishSubject
import java.text.NumberFormat
import java.util.Currency
import java.util.Locale
import java.util.concurrent.TimeUnit

class EtsyProductListPresenter(
    private val etsyRepository: EtsyRepository,
    private val firebaseConfigRepository: FirebaseConfigRepository,
    analyticsRepository: AnalyticsRepository
) : BaseAnalyticsPresenter<EtsyProductListContract.View>(
    analyticsRepository = analyticsRepository,
    screenName = ScreenName.ETSY_PRODUCTS
), EtsyProductListContract.Presenter {

    /**
     * Holds the next page to request. It starts at 1, so after the first successful fetch it is 2,
     * and the next loadPage asks for page 2.
     */
    private var page = 1
    /**
     * Collects loadPage failures so the throttle below can limit how often they are shown as
     * toasts.
     */
    private val pageErrorSubject: PublishSubject<Throwable> = PublishSubject.create()

    /**
     * One formatter is shared by all listings. Its currency is reset before each price is
     * formatted.
     */
    private var format = NumberFormat.getCurrencyInstance(Locale.getDefault())

    override fun bind(extras: Bundle?, savedInstanceState: Bundle?) {
        super.bind(extras, savedInstanceState)

        // switchMapSingle cancels any fetch still running when a new account arrives. A loader is
        // shown on subscribe and hidden when the chain ends or is disposed.
        etsyRepository.observeEtsyAccount()
            .switchMapSingle {
                page = 1
                fetchProductsPage(it)
            }
            .doOnSubscribe { view.showLoader() }
            .doFinally { view.hideLoader() }
            .subscribe(
                { pair -> view.showProducts(pair.first, pair.second) },
                { e -> view.handleErrorAndShowToast(e) }
            ).register(this)

        // Shows at most one error toast per 3 seconds and keeps the latest error within each
        // window.
        pageErrorSubject
            .throttleLatest(3000, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
            .subscribe { view.handleErrorAndShowToast(it) }
            .register(this)
    }


    /**
     * Takes the current account once, fetches the next page and appends it. A failure leaves page
     * unchanged, so a retry asks for the same page again.
     */
    override fun loadPage(): Disposable {
        return etsyRepository.observeEtsyAccount()
            .firstOrError()
            .flatMap(::fetchProductsPage)
            .subscribe(
                { pair -> view.addProducts(pair.first, pair.second) },
                { pageErrorSubject.onNext(it) }
            ).register(this)
    }

    /**
     * A null shopId or a currency code that Currency does not recognise throws here. The error
     * then reaches the calling chain's error handler. Listings with no images get null image
     * fields.
     */
    private fun fetchProductsPage(account: EtsyRepository.EtsyAccount): Single<Pair<List<Product>, Int>> {
        return etsyRepository.getListingsWithImage(
            shopId = account.shopId!!,
            limit = 50,
            page = page,
        )
            .map { response ->
                val products = response.results.map { listing ->
                    format.currency = Currency.getInstance(listing.currencyCode)
                    val image = listing.images.firstOrNull()
                    Product(
                        listing.id,
                        listing.title,
                        format.format(listing.price),
                        image?.url570,
                        imageWidth = image?.width,
                        imageHeight = image?.height
                    )
                }
                Pair(products, response.count)
            }
            .doOnSuccess { page++ }
            .perform()
    }

    /**
     * Opens template selection with this one product, marked as coming from Etsy.
     */
    override fun onProductClicked(item: Product) {
        view.startActivity(ChooseProductTemplateActivity::class.java) {
            putExtra("key_products_source", ProductsSourceInfo(fromEtsy = true))
            putParcelableArrayListExtra("key_products", arrayListOf(item))
        }
    }

    /**
     * Returns the placeholder URL from remote config.
     */
    override fun getImagePlaceholder(): String {
        return firebaseConfigRepository.noProductPlaceholderUrl
    }

    companion object
}
