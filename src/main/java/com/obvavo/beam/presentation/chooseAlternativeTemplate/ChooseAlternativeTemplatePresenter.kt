/*
 * Presenter for the template screen. On bind it gives the view the Beam from the launch extras and
 * mirrors the stored two-column setting into it. On toggle it logs an analytics event and flips
 * that setting.
 */
package com.obvavo.beam.presentation.chooseAlternativeTemplate

import android.os.Bundle
import com.obvavo.beam.extensions.register
import com.obvavo.beam.models.database.Beam
import com.obvavo.beam.presentation.base.BaseAnalyticsPresenter
import com.obvavo.beam.repositories.AnalyticsRepository
import com.obvavo.beam.repositories.EventType
import com.obvavo.beam.repositories.ScreenName
import com.obvavo.beam.repositories.data.LocalSettingsRepository

class ChooseAlternativeTemplatePresenter(private val localSettingsRepository: LocalSettingsRepository,
                                         private val analyticsRepository: AnalyticsRepository) : BaseAnalyticsPresenter<ChooseAlternativeTemplateContract.View>(analyticsRepository, ScreenName.ALTERNATE_TEMPLATE), ChooseAlternativeTemplateContract.Presenter {

    override fun bind(extras: Bundle?, savedInstanceState: Bundle?) {
        super.bind(extras, savedInstanceState)
        // Both the extras and the "beamKey" parcelable are required; a missing one throws here.
        view.loadBeam(extras!!.getParcelable<Beam>("beamKey")!!)
        localSettingsRepository.observeTwoColumnLayout()
                .subscribe { view.twoColumnLayout = it }
                .register(this)
    }

    override fun toggleLayout() {
        // Logged before the flip so it reads the old value: two columns now logs SHOW_LIST, one
        // column logs SHOW_GRID.
        analyticsRepository.logEvent(if (localSettingsRepository.twoColumnLayout) EventType.SHOW_LIST else EventType.SHOW_GRID)
        // The view is not touched here; it changes only through the subscription made in bind.
        localSettingsRepository.twoColumnLayout = !localSettingsRepository.twoColumnLayout
    }

}
