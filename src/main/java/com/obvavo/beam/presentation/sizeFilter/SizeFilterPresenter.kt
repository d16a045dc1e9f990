/*
 * Connects the size filter view to stored settings and remote config. On bind it hides the
 * all-formats option when config disables it, then mirrors each emitted stored filter into the
 * view. User choices are logged and written to settings, which sends them back to the view through
 * that same subscription.
 */
package com.obvavo.beam.presentation.sizeFilter

import android.os.Bundle
import com.obvavo.beam.extensions.register
import com.obvavo.beam.models.local.TemplateTypeFilter
import com.obvavo.beam.presentation.base.BasePresenter
import com.obvavo.beam.repositories.AnalyticsRepository
import com.obvavo.beam.repositories.FirebaseConfigRepository
import com.obvavo.beam.repositories.data.LocalSettingsRepository

class SizeFilterPresenter(
        private val firebaseConfigRepository: FirebaseConfigRepository,
        private val localSettingsRepository: LocalSettingsRepository,
        private val analyticsRepository: AnalyticsRepository
) :
        BasePresenter<SizeFilterContract.View>(),
        SizeFilterContract.Presenter {

    override fun bind(extras: Bundle?, savedInstanceState: Bundle?) {
        if (!firebaseConfigRepository.enableTemplateAllFormatsFilter) {
            view.hideAllFormatsFilter()
        }

        val disposable = localSettingsRepository
                .observeTemplatesTypeFilter()
                .subscribe { filter ->
                    if (filter == TemplateTypeFilter.ALL && !firebaseConfigRepository.enableTemplateAllFormatsFilter) {
                        view.updateFilterValue(TemplateTypeFilter.SQUARE)
                    } else {
                        view.updateFilterValue(filter)
                    }
                }
        disposable.register(this)
    }

    override fun updateFilter(filter: TemplateTypeFilter) {
        // The choice is logged before it is saved. The view is not updated here but through the
        // subscription set up in bind.
        analyticsRepository.logTemplateTypeFilterChange(filter)
        localSettingsRepository.updateTemplatesTypeFilter(filter)
    }
}
