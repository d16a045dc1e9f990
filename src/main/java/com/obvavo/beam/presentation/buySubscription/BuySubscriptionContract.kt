/*
 * Defines the purchase screen's view and presenter. The presenter receives user actions and the
 * chosen plan period, and drives the view through item, price, loader and close calls.
 */
package com.obvavo.beam.presentation.buySubscription

import com.obvavo.beam.extensions.DisposableRegistrants
import com.obvavo.beam.models.local.BuyProReason
import com.obvavo.beam.presentation.base.MvpPresenter
import com.obvavo.beam.presentation.base.MvpView
import com.obvavo.beam.repositories.AvailableSubscriptions

interface BuySubscriptionContract {
    interface View : MvpView<Presenter> {
        fun updateItems(buyProReason: BuyProReason)
        fun updateSubscriptions(subscriptions: AvailableSubscriptions)
        fun showLoader()
        fun hideLoader()
        fun dismiss()
        fun closeAfterBuy()
    }

    interface Presenter : MvpPresenter<View>, DisposableRegistrants {
        var buyProReason: BuyProReason
        /**
         * Written by the activity's plan-card click listeners; the activity never reads it back.
         */
        var selectedSubscriptionPeriod : SubscriptionPeriod

        fun cancel()
        fun openChoosePlan()
        fun onTermsClick()
        fun onPrivacyPolicyClick()
    }
}
