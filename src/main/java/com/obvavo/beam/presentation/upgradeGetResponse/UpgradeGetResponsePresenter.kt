/*
 * Presenter for the upgrade screen, with analytics tagged as ScreenName.UPGRADE_GETRESPONSE by its
 * base class; its one action calls subscriptionRepository.cancelBuy and then closes the view.
 */
package com.obvavo.beam.presentation.upgradeGetResponse

import com.obvavo.beam.presentation.base.BaseAnalyticsPresenter
import com.obvavo.beam.repositories.AnalyticsRepository
import com.obvavo.beam.repositories.ScreenName
import com.obvavo.beam.repositories.SubscriptionRepository

class UpgradeGetResponsePresenter(
    analyticsRepository: AnalyticsRepository,
    private val subscriptionRepository: SubscriptionRepository
) : BaseAnalyticsPresenter<UpgradeGetResponseContract.View>(analyticsRepository, ScreenName.UPGRADE_GETRESPONSE),
    UpgradeGetResponseContract.Presenter {

    /**
     * Reached from the activity's back press; view is taken from the base presenter.
     */
    override fun cancel() {
        subscriptionRepository.cancelBuy()
        view.dismiss()
    }
}
