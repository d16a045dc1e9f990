/*
 * Builds the list of items a user can add to a share description and sends a click on one of them
 * to its page, logging an analytics event first. bind offers three items when the active
 * animation's product source is a sales type, and two otherwise. Each Link carries only a string
 * resource id, and onAddLinkClicked dispatches on that same id. Any item offered in bind must
 * therefore have a matching branch in the when.
 */
package com.obvavo.beam.presentation.share.description.chooseItemsToAdd

import android.os.Bundle
import com.obvavo.beam.R
import com.obvavo.beam.presentation.base.BasePresenter
import com.obvavo.beam.repositories.AnalyticsRepository
import com.obvavo.beam.repositories.EventParameter
import com.obvavo.beam.repositories.EventType
import com.obvavo.beam.repositories.templates.ActiveAnimationRepository

class ChooseItemsToAddPresenter(private val analyticsRepository: AnalyticsRepository,
                                private val activeAnimationRepository: ActiveAnimationRepository)
    : BasePresenter<ChooseItemsToAddContract.View>(), ChooseItemsToAddContract.Presenter {

    override fun bind(extras: Bundle?, savedInstanceState: Bundle?) {
        // Only a sales-type source also gets the autofunnel product description item, placed
        // second.
        val items = if (activeAnimationRepository.productsSourceInfo.isSalesType()) {
            listOf(Link(R.string.link_to_landing_page),
                    Link(R.string.product_description_from_autofunnel),
                    Link(R.string.catchy_marketing_slogan))
        } else {
            listOf(Link(R.string.link_to_landing_page),
                    Link(R.string.catchy_marketing_slogan))
        }
        view.updateItems(items)
    }

    override fun onAddLinkClicked(title: Int) {
        // The title is the resource id of the clicked Link. Any id outside these three throws
        // IllegalStateException, whose message shows the resolved string.
        when (title) {
            R.string.link_to_landing_page -> {
                analyticsRepository.logEvent(EventType.AF_LINK_ADD)
                view.openLandingPagesLinkPage()
            }
            R.string.product_description_from_autofunnel -> {
                analyticsRepository.logEvent(EventType.AF_DESCRIPTION_ADD)
                view.openProductDescriptionPage()
            }
            R.string.catchy_marketing_slogan -> {
                analyticsRepository.logEvent(EventType.AF_MARKETING_SLOGAN_ADD)
                view.openMarketingSloganPage()
            }
            else -> throw IllegalStateException("Unknown clickable link: ${view.activity.getString(title)}")
        }
    }

    /**
     * Logs EDITOR_TEXT with the FONT parameter each time the page is shown.
     */
    override fun onPageShow() {
        analyticsRepository.logEvent(EventType.EDITOR_TEXT, EventParameter.FONT)
    }
}
