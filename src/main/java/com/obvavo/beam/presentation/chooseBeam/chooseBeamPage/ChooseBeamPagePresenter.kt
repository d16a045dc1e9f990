/*
 * Drives a page that lists beam templates for one category type, read from the launch extras. bind
 * merges the user's business type, size filter, template list, premium status and column setting
 * into one TemplateData snapshot. Each snapshot is filtered, partitioned and pushed to the view
 * along with the badge and column settings. Clicks open the editor with the chosen template, and
 * clearFilter resets the size filter through the settings repository.
 */
package com.obvavo.beam.presentation.chooseBeam.chooseBeamPage

import android.content.Intent
import android.os.Bundle
import com.obvavo.beam.extensions.actionAfterDelay
import com.obvavo.beam.extensions.partitionBy
import com.obvavo.beam.extensions.register
import com.obvavo.beam.models.database.CategoryType
import com.obvavo.beam.models.database.Template
import com.obvavo.beam.models.local.TemplateTypeFilter
import com.obvavo.beam.presentation.base.BasePresenter
import com.obvavo.beam.presentation.editor.EditorActivity
import com.obvavo.beam.repositories.AnalyticsRepository
import com.obvavo.beam.repositories.EventType
import com.obvavo.beam.repositories.FirebaseConfigRepository
import com.obvavo.beam.repositories.SubscriptionRepository
import com.obvavo.beam.repositories.data.LocalSettingsRepository
import com.obvavo.beam.repositories.database.BeamListRepository
import com.obvavo.beam.repositories.database.BusinessType
import com.obvavo.beam.repositories.database.BusinessTypeRepository
import io.reactivex.functions.Consumer
import io.reactivex.rxkotlin.Observables

class ChooseBeamPagePresenter(private val subscriptionRepository: SubscriptionRepository,
                              private val beamListRepository: BeamListRepository,
                              private val localSettingsRepository: LocalSettingsRepository,
                              private val analyticsRepository: AnalyticsRepository,
                              private val businessTypeRepository: BusinessTypeRepository,
                              private val firebaseConfigRepository: FirebaseConfigRepository)
    : BasePresenter<ChooseBeamPageContract.View>(), ChooseBeamPageContract.Presenter {

    override fun bind(extras: Bundle?, savedInstanceState: Bundle?) {
        // Precondition: the extras must hold EXTRA_TYPE, because a null result cannot be cast to
        // the non-null CategoryType and throws here.
        val beamPageType = extras?.getSerializable(EXTRA_TYPE) as CategoryType

        // combineLatest emits nothing until all five streams have emitted once, and then emits
        // again whenever any one of them changes, so a filter or layout change redraws the list.
        val source = Observables.combineLatest(
                businessTypeRepository.observeUserBusinessType(),
                localSettingsRepository.observeTemplatesTypeFilter(),
                loadTemplates(beamPageType, extras),
                subscriptionRepository.observePremiumUser(),
                localSettingsRepository.observeTwoColumnLayout(),
                { businessType: BusinessType, templatesTypeFilter: TemplateTypeFilter,
                  templates: List<Template>, premiumUser: Boolean, twoColumns: Boolean ->
                    TemplateData(businessType, templatesTypeFilter, templates, premiumUser, twoColumns)
                }
        ).actionAfterDelay { view.showLoader() }

        // Errors from any of the combined streams go to view.handleErrorAndShowToast.
        source.subscribe(Consumer<TemplateData> {
            // The premium badge is shown only to users who are not premium.
            view.showPremiumBadge = !it.premium
            // A true twoColumn flag gives 2 columns and false gives 1.
            view.columnCount = if (it.twoColumn) 2 else 1
            view.showItems(partitionTemplates(it))
        }, view::handleErrorAndShowToast).register(this)
    }

    // Keeps templates matching the size filter, split by the user's business type
    private fun partitionTemplates(data: TemplateData): List<Template> {
        return data.templates.filter {
            data.templateTypeFilter.templateMatches(it)
        }.partitionBy { template -> template.hasBusinessType(data.businessType) }
    }

    /**
     * Picks the template stream by category type; the when covers LATEST, POPULAR, CATEGORY and
     * ALL.
     */
    private fun loadTemplates(type: CategoryType, bundle: Bundle?) = when (type) {
        // The number of newest templates fetched comes from firebaseConfigRepository rather than
        // being fixed here.
        CategoryType.LATEST -> beamListRepository.latestBeams(firebaseConfigRepository.numberOfNewestDisplayed)
        CategoryType.POPULAR -> beamListRepository.popularBeams()
        // CATEGORY pages need EXTRA_CATEGORY_ID in the bundle, because both non-null assertions
        // throw when it is absent.
        CategoryType.CATEGORY -> beamListRepository.beamsFromCategory(bundle!!.getString(EXTRA_CATEGORY_ID)!!)
        CategoryType.ALL -> beamListRepository.allBeams()
    }

    override fun onTemplateClick(template: Template) {
        // The event type comes from the current twoColumnLayout setting at click time, not from
        // the last TemplateData snapshot.
        analyticsRepository.logEvent(if (localSettingsRepository.twoColumnLayout) EventType.OPEN_TEMPLATE_GRID else EventType.OPEN_TEMPLATE_LIST)
        view.activity.startActivity(Intent(view.activity, EditorActivity::class.java).apply {
            putExtra("beamKey", template)
        })
    }

    override fun clearFilter() {
        analyticsRepository.logEvent(EventType.RESET_SIZE_FILTERS)
        localSettingsRepository.updateTemplatesTypeFilter(TemplateTypeFilter.ALL)
    }

    /**
     * Holds one combined value from the five streams in bind, in the same order as the
     * combineLatest arguments.
     */
    data class TemplateData(val businessType: BusinessType,
                            val templateTypeFilter: TemplateTypeFilter,
                            val templates: List<Template>,
                            val premium: Boolean,
                            val twoColumn: Boolean)

    /**
     * Extra keys that callers use to build the bundle that bind reads.
     */
    companion object {
        const val EXTRA_CATEGORY_ID = "category_id"
        const val EXTRA_TYPE = "beam_page_type"
    }
}
