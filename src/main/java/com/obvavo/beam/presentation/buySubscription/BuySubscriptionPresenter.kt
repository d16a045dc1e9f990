/*
 * Runs the upgrade-to-pro screen: it reads why the upgrade was offered, loads the available
 * subscriptions and starts a purchase for the chosen period. Everything is wired in bind, which
 * starts three streams, each registered against this presenter. The first checks the network, then
 * loads subscriptions while a loader shows. The second closes the screen once the user becomes
 * premium. The third schedules an abandon-upgrade notification when a purchase is cancelled. The
 * other methods respond to user actions: plan choice, cancel, activity results and the legal
 * links.
 */
package com.obvavo.beam.presentation.buySubscription

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.obvavo.beam.R
import com.obvavo.beam.extensions.register
import com.obvavo.beam.models.local.BuyProReason
import com.obvavo.beam.presentation.base.BaseAnalyticsPresenter
import com.obvavo.beam.presentation.webView.WebViewActivity
import com.obvavo.beam.presentation.webView.WebViewModel
import com.obvavo.beam.repositories.AnalyticsRepository
import com.obvavo.beam.repositories.EventType
import com.obvavo.beam.repositories.FirebaseConfigRepository
import com.obvavo.beam.repositories.NetworkStateRepository
import com.obvavo.beam.repositories.ScreenName
import com.obvavo.beam.repositories.SubscriptionRepository
import com.obvavo.beam.repositories.notifications.NotificationsRepository
import io.reactivex.android.schedulers.AndroidSchedulers

class BuySubscriptionPresenter(
        private val subscriptionRepository: SubscriptionRepository,
        private val analyticsRepository: AnalyticsRepository,
        private val networkStateRepository: NetworkStateRepository,
        private val notificationsRepository: NotificationsRepository,
        private val firebaseConfigRepository: FirebaseConfigRepository
) : BaseAnalyticsPresenter<BuySubscriptionContract.View>(analyticsRepository, ScreenName.UPGRADE_TO_PRO), BuySubscriptionContract.Presenter {

    companion object {
        /**
         * Request code matched in onActivityResult, cancelled-purchase status compared with the
         * first element of each purchase status, and argument key for the upgrade reason.
         */
        const val BUY_PRO_REQUEST_CODE = 1524
        const val USER_CANCELED_STATUS = 1
        const val EXTRA_UPGRADE_REASON_KEY = "EXTRA_UPGRADE_REASON_KEY"
    }

    /**
     * Assigned in bind, so reading it before bind throws UninitializedPropertyAccessException.
     */
    override lateinit var buyProReason: BuyProReason

    /**
     * Starts as YEARLY, so openChoosePlan buys the yearly plan unless the view changes this first.
     */
    override var selectedSubscriptionPeriod: SubscriptionPeriod = SubscriptionPeriod.YEARLY

    override fun bind(arguments: Bundle?, savedInstanceState: Bundle?) {
        super.bind(arguments, savedInstanceState)
        // Requires a BuyProReason under EXTRA_UPGRADE_REASON_KEY; a null bundle or a missing value
        // throws here.
        buyProReason = arguments!!.getSerializable(EXTRA_UPGRADE_REASON_KEY) as BuyProReason
        view.updateItems(buyProReason)
        // Subscriptions load only after the network check completes, and the loader is hidden on
        // success, error or disposal. Any error shows an alert and navigates back.
        networkStateRepository.requireNetworkConnectedOrError()
                .doOnSubscribe { view.showLoader() }
                .doFinally { view.hideLoader() }
                .andThen(subscriptionRepository.getAvailableSubscriptions())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { subscriptions -> view.updateSubscriptions(subscriptions) },
                        view::handleErrorAndShowAlertAndBack
                ).register(this)
        // filter lets only true values through, so the purchase is logged and the screen closed
        // only when the user becomes premium.
        subscriptionRepository.observePremiumUser()
                .filter { it }
                .subscribe {
                    analyticsRepository.logBuyProEvent(arguments.getSerializable(EXTRA_UPGRADE_REASON_KEY) as BuyProReason)
                    view.closeAfterBuy()
                }
                .register(this)
        // Only statuses whose first element equals 1 schedule the abandon-upgrade notification.
        // Scheduling errors are handled silently.
        subscriptionRepository.observePurchaseStatus
                .filter { it.first == USER_CANCELED_STATUS }
                .flatMapCompletable { notificationsRepository.scheduleAbandonUpgrade() }
                .subscribe(
                        {},
                        view::handleErrorSilently)
                .register(this)
    }

    override fun openChoosePlan() {
        // Exhaustive over both enum values, so adding a period makes this fail to compile until it
        // is handled.
        when (selectedSubscriptionPeriod) {
            SubscriptionPeriod.MONTHLY -> buyMonthly()
            SubscriptionPeriod.YEARLY -> buyYearly()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only a successful result for request code 1524 dismisses the screen; any other result is
        // ignored.
        if (requestCode == BUY_PRO_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            view.dismiss()
        }
    }

    /**
     * Logs the dismissal before cancelling the buy, then dismisses the view.
     */
    override fun cancel() {
        analyticsRepository.logEvent(EventType.BUY_PRO_DISMISSED)
        subscriptionRepository.cancelBuy()
        view.dismiss()
    }

    private fun buyMonthly() {
        analyticsRepository.logEvent(EventType.BUY_PRO_MONTHLY_TAPPED)
        // Fetches subscriptions again, with no network check or loader, and starts billing from
        // the view's activity with the monthly entry.
        subscriptionRepository.getAvailableSubscriptions()
                .subscribe(
                        { subscriptions -> subscriptionRepository.buySubscription(view.activity, subscriptions.monthly) },
                        view::handleErrorAndShowAlert
                ).register(this)
    }

    private fun buyYearly() {
        analyticsRepository.logEvent(EventType.BUY_PRO_YEARLY_TAPPED)
        // Same flow as buyMonthly, but it buys the yearly entry.
        subscriptionRepository.getAvailableSubscriptions()
                .subscribe(
                        { subscriptions -> subscriptionRepository.buySubscription(view.activity, subscriptions.yearly) },
                        view::handleErrorAndShowAlert
                ).register(this)
    }

    override fun onPrivacyPolicyClick() {
        // The web view opens only if the network check completes; otherwise an alert is shown. The
        // URL comes from the config repository.
        networkStateRepository.requireNetworkConnectedOrError()
                .subscribe(
                        {
                            WebViewActivity.openWebView(
                                    view,
                                    WebViewModel(
                                            firebaseConfigRepository.privacyPolicySocialAdsUrl,
                                            R.string.privacy_policy,
                                            ScreenName.PRIVACY_POLICY
                                    )
                            )
                        },
                        view::handleErrorAndShowAlert
                ).register(this)
    }

    override fun onTermsClick() {
        // Same pattern as onPrivacyPolicyClick, but it opens the terms-of-service URL and title.
        networkStateRepository.requireNetworkConnectedOrError()
                .subscribe(
                        {
                            WebViewActivity.openWebView(
                                    view,
                                    WebViewModel(
                                            firebaseConfigRepository.termsOfServiceSocialAdsUrl,
                                            R.string.beam_terms,
                                            ScreenName.BEAM_TERMS
                                    )
                            )
                        },
                        view::handleErrorAndShowAlert
                ).register(this)
    }
}
