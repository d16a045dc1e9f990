/*
 * On bind, the presenter hides the back arrow if the extras ask for it and shows the loader. It
 * then subscribes to the slogan stream, sending each emitted list to showItems and any error to
 * handleErrorAndShowAlert. A slogan tap logs an analytics event and appends the slogan to the
 * share description.
 */
package com.obvavo.beam.presentation.share.description.marketingSlogan

import android.os.Bundle
import com.obvavo.beam.extensions.register
import com.obvavo.beam.presentation.base.BasePresenter
import com.obvavo.beam.repositories.AnalyticsRepository
import com.obvavo.beam.repositories.EventType
import com.obvavo.beam.repositories.ShareDescriptionRepository
import com.obvavo.beam.repositories.database.MarketingSloganRepository

class MarketingSloganPresenter (
        private val marketingSloganRepository: MarketingSloganRepository,
        private val shareDescriptionRepository: ShareDescriptionRepository,
        private val analyticsRepository: AnalyticsRepository
) : BasePresenter<MarketingSloganContract.View>(), MarketingSloganContract.Presenter {

    companion object {
        /**
         * Extras key checked by bind. Only the key's presence counts, and whatever value is stored
         * under it is ignored.
         */
        const val HIDE_BACK_ARROW = "hidBackArrow"
    }

    override fun bind(extras: Bundle?, savedInstanceState: Bundle?) {
        if (extras != null && extras.containsKey(HIDE_BACK_ARROW)) {
            view.hideBackArrow()
        }
        // The loader is shown before subscribing, so the loading state stays up until the stream
        // first emits or fails.
        view.showLoader()
        marketingSloganRepository.observeMarketingSlogans()
                .subscribe(view::showItems, view::handleErrorAndShowAlert)
                .register(this)
    }

    override fun onSloganClicked(marketingSlogan: String) {
        analyticsRepository.logEvent(EventType.AF_MARKETING_SLOGAN_ADDED)
        shareDescriptionRepository.addDescription(marketingSlogan)
    }
}
