/*
 * Keeps the screen's column mode in step with a stored setting and logs analytics when the user
 * flips it. bind pushes each stored value to the view. toggleLayout only writes the setting and
 * never touches the view, so the view changes only through that subscription.
 */
package com.obvavo.beam.presentation.wizard.chooseWizardTemplate

import android.os.Bundle
import com.obvavo.beam.extensions.register
import com.obvavo.beam.presentation.base.BaseAnalyticsPresenter
import com.obvavo.beam.repositories.AnalyticsRepository
import com.obvavo.beam.repositories.EventType
import com.obvavo.beam.repositories.ScreenName
import com.obvavo.beam.repositories.data.LocalSettingsRepository

class ChooseWizardTemplatePresenter(private val localSettingsRepository: LocalSettingsRepository,
                                    private val analyticsRepository: AnalyticsRepository)
	: BaseAnalyticsPresenter<ChooseWizardTemplateContract.View>(analyticsRepository, ScreenName.START_FROM_SCRATCH_RESULTS),
	ChooseWizardTemplateContract.Presenter {

	override fun bind(extras: Bundle?, savedInstanceState: Bundle?) {
		super.bind(extras, savedInstanceState)
		// Registering ties the subscription to this presenter's disposables.
		localSettingsRepository.observeTwoColumnLayout()
				.subscribe { view.twoColumnLayout = it }
				.register(this)
	}

	override fun toggleLayout() {
		// The event names the target layout: if two columns are on now, SHOW_LIST is logged;
		// otherwise SHOW_GRID.
		if (localSettingsRepository.twoColumnLayout) {
			analyticsRepository.logEvent(EventType.SHOW_LIST)
		} else {
			analyticsRepository.logEvent(EventType.SHOW_GRID)
		}
		localSettingsRepository.twoColumnLayout = !localSettingsRepository.twoColumnLayout
	}
}
