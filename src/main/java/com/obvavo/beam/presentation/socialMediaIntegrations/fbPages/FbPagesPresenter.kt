/*
 * Feeds the Facebook pages screen from the pages repository and turns a tap into a saved
 * integration. bind subscribes the view to pagesToAdd, sends errors to the view's alert handler
 * and registers the subscription with this presenter. addPage logs an analytics event, stores the
 * chosen page and closes the activity.
 */
package com.obvavo.beam.presentation.socialMediaIntegrations.fbPages

import android.os.Bundle
import com.obvavo.beam.extensions.register
import com.obvavo.beam.models.database.SocialIntegration
import com.obvavo.beam.presentation.base.BaseAnalyticsPresenter
import com.obvavo.beam.repositories.AnalyticsRepository
import com.obvavo.beam.repositories.EventParameter
import com.obvavo.beam.repositories.EventType
import com.obvavo.beam.repositories.ScreenName
import com.obvavo.beam.repositories.database.IntegrationsRepository
import com.obvavo.beam.repositories.integrations.FbPagesRepository

class FbPagesPresenter(
    private val fbPagesRepository: FbPagesRepository,
    private val integrationsRepository: IntegrationsRepository,
    private val analyticsRepository: AnalyticsRepository
) :
    BaseAnalyticsPresenter<FbPagesContract.View>(analyticsRepository, ScreenName.FACEBOOK_PAGES),
    FbPagesContract.Presenter {

    /**
     * Set by the first addPage, so further taps before the activity closes do not add a page
     * again.
     */
    private var pageAdded = false

    override fun bind(extras: Bundle?, savedInstanceState: Bundle?) {
        super.bind(extras, savedInstanceState)
        fbPagesRepository.pagesToAdd.subscribe(view::showPages, view::handleErrorAndShowAlert)
            .register(this)
    }

    override fun addPage(item: SocialIntegration) {
        if (pageAdded) return
        pageAdded = true
        analyticsRepository.logEvent(EventType.ADD_INTEGRATION, EventParameter.FACEBOOK_PAGE)
        integrationsRepository.addIntegration(item)
        view.activity.finish()
    }
}
