/*
 * Drives the Etsy integration screen from the repository's account stream and handles the add and
 * remove actions. bind subscribes to observeEtsyAccount and maps each emitted account to either
 * the shop display or the empty screen. onAddShopClick chains login, shop lookup and credential
 * saving into one Completable, and maps errors before they reach the view's toast handler. Both
 * subscriptions are passed to register with this presenter, and each user action logs an analytics
 * event before doing its work.
 */
package com.obvavo.beam.presentation.accountSettings.brandSettings.etsyIntegration

import android.os.Bundle

import com.obvavo.beam.extensions.register
import com.obvavo.beam.models.etsy.EtsyShop
import com.obvavo.beam.presentation.base.BaseAnalyticsPresenter
import com.obvavo.beam.repositories.AnalyticsRepository
import com.obvavo.beam.repositories.EventType
import com.obvavo.beam.repositories.ScreenName
import com.obvavo.beam.repositories.UserActionCancelledException
import com.obvavo.beam.repositories.etsy.EtsyRepository

import io.reactivex.Completable
import io.reactivex.CompletableSource
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function

import retrofit2.HttpException

import java.util.concurrent.CancellationException

class EtsyIntegrationPresenter(
    private val analyticsRepository: AnalyticsRepository,
    private val etsyRepository: EtsyRepository,
) : BaseAnalyticsPresenter<EtsyIntegrationContract.View>(analyticsRepository, ScreenName.ETSY_INTEGRATION),
    EtsyIntegrationContract.Presenter {

    override fun bind(extras: Bundle?, savedInstanceState: Bundle?) {
        super.bind(extras, savedInstanceState)
        view.showLoader()
        etsyRepository.observeEtsyAccount()
            .subscribe(
                { etsyAccount ->
                    view.hideLoader()
                    // This runs for every account emission, not only the first. The !! relies on
                    // shopName being set whenever isLogIn() is true.
                    if (etsyAccount.isLogIn()) {
                        showShop(etsyAccount.shopName!!, etsyAccount.shopIcon)
                    } else {
                        view.showEmptyScreen()
                    }
                },
                view::handleErrorAndShowToast,
            )
            .register(this)
    }

    private fun showShop(name: String, iconUrl: String?) {
        view.showShop(name, iconUrl)
    }

    override fun onAddShopClick() {
        analyticsRepository.logEvent(EventType.ADD_ETSY_SHOP)
        // andThen subscribes to getUserShop only after login completes, and the single chosen
        // shop's credentials are then saved. Errors from any of these steps pass through
        // ErrorToCompletableMapper. doFinally hides the loader on success, on error or on
        // disposal. The success callback only logs analytics and does not update the view itself.
        etsyRepository.login(view.activity)
            .andThen(etsyRepository.getUserShop().flatMap { it.results.selectSingleShop() })
            .flatMapCompletable { etsyShop -> etsyRepository.saveCredentials(etsyShop) }
            .onErrorResumeNext(ErrorToCompletableMapper)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { view.showLoader() }
            .doFinally { view.hideLoader() }
            .subscribe(
                { analyticsRepository.logEvent(EventType.ADDED_ETSY_SHOP) },
                { view.handleErrorAndShowToast(it) },
            )
            .register(this)
    }

    override fun onRemoveIntegrationClick() {
        analyticsRepository.logEvent(EventType.REMOVE_ETSY_SHOP)
        etsyRepository.logOutAndRemove()
    }

    // Succeeds only when the list holds exactly one shop
    private fun List<EtsyShop>.selectSingleShop() = when {
        // An empty list fails with NoShops, and so does a list of two shops.
        this.size == 1 -> Single.just(this[0])
        else -> Single.error<EtsyShop>(EtsyRepository.NoShops)
    }

    // Turns a cancellation into UserActionCancelledException and an HTTP 400 into NoShops
    private object ErrorToCompletableMapper : Function<Throwable, CompletableSource> {
        /**
         * onErrorResumeNext replaces the failure with Completable.error of the mapped value, so
         * the subscriber still receives an error. For example, an HTTP 404 or 500 reaches the
         * toast unchanged.
         */
        override fun apply(t: Throwable): CompletableSource {
            val error = when (t) {
                is CancellationException -> UserActionCancelledException()
                is HttpException -> if (t.code() == 400) EtsyRepository.NoShops else t
                else -> t
            }
            return Completable.error(error)
        }
    }

    companion object
}
