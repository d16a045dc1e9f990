/*
 * Decides which sources to offer for starting a creation and what to open when one is tapped. On
 * bind it combines the Etsy login state with whether the subscription has autofunnels, and
 * rebuilds and pushes the whole list whenever either changes. Taps are routed by the item's title
 * resource. The inactive Etsy item goes through a re-login step before the integration screen
 * opens. Both subscriptions are registered with the presenter, so their lifetime follows it.
 */
package com.obvavo.beam.presentation.create.chooseSource

import android.os.Bundle
import com.obvavo.beam.R
import com.obvavo.beam.extensions.register
import com.obvavo.beam.models.local.ReLoginReason
import com.obvavo.beam.presentation.accountSettings.brandSettings.etsyIntegration.EtsyIntegrationActivity
import com.obvavo.beam.presentation.base.BaseAnalyticsPresenter
import com.obvavo.beam.presentation.create.etsyProductsList.EtsyProductListActivity
import com.obvavo.beam.presentation.create.funnelList.FunnelListActivity
import com.obvavo.beam.presentation.create.grShopsList.GrShopsListActivity
import com.obvavo.beam.presentation.wizard.WizardActivity
import com.obvavo.beam.repositories.AnalyticsRepository
import com.obvavo.beam.repositories.ScreenName
import com.obvavo.beam.repositories.SubscriptionRepository
import com.obvavo.beam.repositories.etsy.EtsyRepository
import com.obvavo.beam.repositories.login.AuthenticationRepository
import io.reactivex.functions.Consumer
import io.reactivex.rxkotlin.Observables

class CreateChooseSourcePresenter(
        private val subscriptionRepository: SubscriptionRepository,
        private val authenticationRepository: AuthenticationRepository,
        private val etsyRepository: EtsyRepository,
        analyticsRepository: AnalyticsRepository
) : BaseAnalyticsPresenter<CreateChooseSourceContract.View>(analyticsRepository, ScreenName.CREATE), CreateChooseSourceContract.Presenter {

    override fun bind(extras: Bundle?, savedInstanceState: Bundle?) {
        super.bind(extras, savedInstanceState)

        // Reduces each Etsy account emission to whether it is logged in.
        val etsyIntegrated = etsyRepository.observeEtsyAccount().map { it.isLogIn() }

        // combineLatest emits nothing until both streams have emitted once, then emits a pair on
        // every change of either. An error from either stream ends it, and the view shows an alert
        // and goes back.
        Observables.combineLatest(etsyIntegrated, subscriptionRepository.observeHasAutofunnels())
                .subscribe(
                        { result -> showSourceItems(hasEtsyAccount = result.first, hasAutofunnels = result.second) },
                        view::handleErrorAndShowAlertAndBack
                )
                .register(this)
    }

    /**
     * "Start from scratch" always comes first, and an Etsy entry always comes last. For example,
     * with no autofunnels and no Etsy account the list has two items (scratch and an inactive Etsy
     * entry); with both, it has four.
     */
    private fun showSourceItems(hasEtsyAccount: Boolean, hasAutofunnels: Boolean) {
        val items = mutableListOf(
                CreateSourceItem(R.string.start_from_scratch,
                        R.string.choose_your_images_and_texts_and_let_magic_to_happen,
                        R.drawable.ic_template))

        // The funnel and GR products entries appear only together, and only when the subscription
        // has autofunnels.
        if (hasAutofunnels) {
            items.add(CreateSourceItem(R.string.getresponse_auto_funnel,
                    R.string.select_your_product_and_use_ready_to_go_templates,
                    R.drawable.ic_funnel)
            )
            items.add(CreateSourceItem(R.string.start_from_gr_products,
                    R.string.start_from_gr_products_description,
                    R.drawable.ic_product_gr)
            )
        }

        if (hasEtsyAccount) {
            items.add(CreateSourceItem(R.string.start_from_etsy_products,
                    R.string.start_from_etsy_products_description,
                    R.drawable.ic_shop))
        } else {
            // This keeps the same title as the active Etsy entry, so onItemClick matches it.
            // active = false sends the tap to the integration flow instead of the product list.
            items.add(CreateSourceItem(R.string.start_from_etsy_products,
                    R.string.start_from_no_etsy_products_description,
                    R.drawable.ic_shop,
                    active = false))
        }

        view.showItems(items)
    }

    override fun onItemClick(item: CreateSourceItem) {
        // Items are matched by title resource id, so titles must stay distinct across entries. A
        // title that matches no branch does nothing.
        when (item.title) {
            R.string.start_from_scratch -> view.startActivity(WizardActivity::class.java)
            R.string.start_from_etsy_products -> if (item.active) {
                view.startActivity(EtsyProductListActivity::class.java)
            } else {
                startEtsyIntegrationFlow()
            }
            R.string.getresponse_auto_funnel -> view.startActivity(FunnelListActivity::class.java)
            R.string.start_from_gr_products -> view.startActivity(GrShopsListActivity::class.java)
        }
    }

    private fun startEtsyIntegrationFlow() {
        // The integration screen opens only after the re-login stream emits. A failure shows a
        // toast and leaves this screen open.
        authenticationRepository.reLoginIfAnonymous(view.activity, ReLoginReason.ADD_ETSY_INTEGRATION)
                .subscribe(Consumer {
                    view.startActivity(EtsyIntegrationActivity::class.java)
                }, view::handleErrorAndShowToast)
                .register(this)
    }
}
