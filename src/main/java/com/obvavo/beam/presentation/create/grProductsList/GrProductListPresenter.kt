/*
 * Loads a shop's products page by page from the REST repository and pushes them to the view. bind
 * must run first, because it reads the shop and sets up currency formatting before it requests
 * page zero. Later pages come through loadPage, which shares the page counter with the first
 * request. Their errors pass through a subject that limits how often toasts appear.
 */
package com.obvavo.beam.presentation.create.grProductsList

import android.os.Bundle
import com.obvavo.beam.extensions.perform
import com.obvavo.beam.extensions.register
import com.obvavo.beam.models.gr.GrShop
import com.obvavo.beam.models.local.Product
import com.obvavo.beam.models.local.ProductsSourceInfo
import com.obvavo.beam.presentation.base.BaseAnalyticsPresenter
import com.obvavo.beam.presentation.create.chooseProductTemplate.ChooseProductTemplateActivity
import com.obvavo.beam.repositories.AnalyticsRepository
import com.obvavo.beam.repositories.FirebaseConfigRepository
import com.obvavo.beam.repositories.ScreenName
import com.obvavo.beam.repositories.beamrestapi.BeamRestApiRepository
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.PublishSubject
import java.text.NumberFormat
import java.util.Currency
import java.util.Locale
import java.util.concurrent.TimeUnit

class GrProductListPresenter(
    private val beamRestApiRepository: BeamRestApiRepository,
    private val firebaseConfigRepository: FirebaseConfigRepository,
    analyticsRepository: AnalyticsRepository
) : BaseAnalyticsPresenter<GrProductListContract.View>(analyticsRepository, ScreenName.GR_PRODUCTS), GrProductListContract.Presenter {

    companion object {
        const val KEY_SHOP = "key_shop"
    }

    private lateinit var shop: GrShop
    /**
     * Index of the next page to request. It only advances after a successful download, so a failed
     * page is requested again at the same index.
     */
    private var page = 0

    private var format = NumberFormat.getCurrencyInstance(Locale.getDefault())

    private val pageErrorSubject = PublishSubject.create<Throwable>()

    override fun bind(extras: Bundle?, savedInstanceState: Bundle?) {
        super.bind(extras, savedInstanceState)

        // Throws if the extras or the shop are missing, and Currency.getInstance throws for an
        // unknown currency code.
        shop = extras!!.getParcelable(KEY_SHOP)!!
        format.currency = Currency.getInstance(shop.currency)

        observeProducts()
        observePageErrors()
    }

    private fun observeProducts() {
        downloadPage()
            .doOnSubscribe { view.showLoader() }
            .subscribe({ view.showProducts(it.first, it.second) },
                { view.handleErrorSilently(it); view.showErrorState() })
            .register(this)
    }

    // Errors from further pages are throttled so that repeated failures show a single toast
    private fun observePageErrors() {
        pageErrorSubject
            .throttleLatest(3000, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
            .subscribe{ view.handleErrorAndShowToast(it) }
            .register(this)
    }

    override fun loadPage(): Disposable {
        return downloadPage()
            .perform()
            .subscribe({ view.addProducts(it.first, it.second) },
                pageErrorSubject::onNext)
            .register(this)
    }

    private fun downloadPage() = beamRestApiRepository.getGrProducts(shop.shopId, page)
        .map {
            // Each product is built from its first variant, so a product without variants fails
            // the whole page. The total count becomes the view's maxCount.
            Pair(it.result.map { product -> product.variants.first().toProduct(format) },
                it.paging.totalCount)
        }
        .doOnSuccess { page++ }
        .perform()

    override fun onProductClicked(item: Product) {
        view.startActivity(ChooseProductTemplateActivity::class.java) {
            putExtra("key_products_source",
                ProductsSourceInfo(grShopId = shop.shopId))
            putParcelableArrayListExtra("key_products", arrayListOf(item))
        }
    }

    override fun getImagePlaceholder() = firebaseConfigRepository.noProductPlaceholderUrl
}
