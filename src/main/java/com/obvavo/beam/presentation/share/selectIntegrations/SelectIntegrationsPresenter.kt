/*
 * Mirrors the repository's social integrations into items, lets the user flip each one's enabled
 * flag, and on done writes every item back and closes the screen. Subclasses reuse items and
 * replace the subscription through the protected disposable.
 */
package com.obvavo.beam.presentation.share.selectIntegrations

import android.os.Bundle
import com.obvavo.beam.extensions.register
import com.obvavo.beam.models.database.SocialIntegration
import com.obvavo.beam.presentation.base.BaseAnalyticsPresenter
import com.obvavo.beam.presentation.socialMediaIntegrations.SocialMediaIntegrationsActivity
import com.obvavo.beam.repositories.AnalyticsRepository
import com.obvavo.beam.repositories.ScreenName
import com.obvavo.beam.repositories.database.IntegrationsRepository
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

open class SelectIntegrationsPresenter(
    private val integrationsRepository: IntegrationsRepository,
    analyticsRepository: AnalyticsRepository
) : BaseAnalyticsPresenter<SelectIntegrationsContract.View>(analyticsRepository, ScreenName.BEAM_TO),
    SelectIntegrationsContract.Presenter {

    protected var items = mutableListOf<SocialIntegration>()

    protected var disposable: Disposable? = null

    override fun bind(extras: Bundle?, savedInstanceState: Bundle?) {
        super.bind(extras, savedInstanceState)

        disposable = integrationsRepository.observe()
            .subscribe(
                Consumer {
                    items = it.toMutableList()
                    view.showSocialIntegrationItems(items)
                },
                view::handleErrorAndShowAlert
            )
            .register(this)
    }

    /**
     * False when the list is empty.
     */
    override fun isDoneEnabled() = items.any { it.enabled }

    override fun socialIntegrationClick(item: SocialIntegration) {
        // item must equal an element of items; indexOf gives -1 otherwise and removeAt then
        // throws. Toggling the third of three items replaces index 2 with a flipped copy, keeping
        // the order.
        val itemIndex = items.indexOf(item)
        items.removeAt(itemIndex)
        items.add(itemIndex, item.copy(enabled = !item.enabled))
        view.showSocialIntegrationItems(items)
    }

    override fun manageSocialMediaClick() {
        view.startActivity(SocialMediaIntegrationsActivity::class.java)
    }

    override fun doneClick() {
        // Stops further repository emissions from replacing items or redrawing the view while
        // items are written back.
        disposable?.dispose()

        items.forEach {
            // Every item is saved, disabled ones included.
            integrationsRepository.updateIntegration(it)
        }

        view.finish()
    }
}
