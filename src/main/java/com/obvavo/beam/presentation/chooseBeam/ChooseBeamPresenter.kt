/*
 * Drives the template-category screen. On bind it reads an optional preselected category type and
 * key from the extras. It then loads the categories, shows a loader through actionAfterDelay, and
 * wraps the categories in fixed tabs before passing them to the view. It also copies the stored
 * two-column setting into the view, and it may ask a signed-in user once to choose a business
 * type. Each subscription is registered on the presenter. User actions log analytics events, and
 * toggleLayout changes only the stored setting, never the view directly.
 */
package com.obvavo.beam.presentation.chooseBeam

import android.os.Bundle
import com.obvavo.beam.extensions.actionAfterDelay
import com.obvavo.beam.extensions.register
import com.obvavo.beam.models.database.Category
import com.obvavo.beam.models.database.CategoryType
import com.obvavo.beam.presentation.accountSettings.brandSettings.businessType.BusinessTypeActivity
import com.obvavo.beam.presentation.base.BaseAnalyticsPresenter
import com.obvavo.beam.presentation.searchBeam.SearchBeamActivity
import com.obvavo.beam.repositories.AnalyticsRepository
import com.obvavo.beam.repositories.EventType
import com.obvavo.beam.repositories.ScreenName
import com.obvavo.beam.repositories.data.LocalSettingsRepository
import com.obvavo.beam.repositories.database.BusinessType
import com.obvavo.beam.repositories.database.BusinessTypeRepository
import com.obvavo.beam.repositories.database.CategoriesRepository
import com.obvavo.beam.repositories.login.AuthStateRepository
import io.reactivex.functions.Consumer

class ChooseBeamPresenter(private val categoriesRepository: CategoriesRepository,
                          private val analyticsRepository: AnalyticsRepository,
                          private val localSettingsRepository: LocalSettingsRepository,
                          private val businessTypeRepository: BusinessTypeRepository,
                          private val authStateRepository: AuthStateRepository)
    : BaseAnalyticsPresenter<ChooseBeamContract.View>(analyticsRepository, ScreenName.CHOOSE_BEAM),
        ChooseBeamContract.Presenter {

    override fun bind(extras: Bundle?, savedInstanceState: Bundle?) {
        super.bind(extras, savedInstanceState)

        // The safe cast yields null if the extra is missing or is not a CategoryType. The key may
        // also be null, and showCategories receives both values unchanged.
        val categoryType = extras?.getSerializable(ChooseBeamPresenter.EXTRAS_SELECTED_CATEGORY_TYPE) as? CategoryType
        val categoryKey = extras?.getString(ChooseBeamPresenter.EXTRAS_SELECTED_CATEGORY_KEY)

        // For example, three fetched categories become six tabs: popular, latest, the three
        // categories, then all. An empty fetch still gives the three fixed tabs.
        categoriesRepository.getCategories()
                .actionAfterDelay { view.showLoader() }
                // Surround the fetched categories with the fixed popular, latest and all tabs
                .map { listOf(Category(categoryType = CategoryType.POPULAR),
                        Category(categoryType = CategoryType.LATEST)) + it + Category(categoryType = CategoryType.ALL) }
                .subscribe(Consumer { list ->
                    view.showCategories(list, categoryType, categoryKey)
                }, view::handleErrorAndShowToast)
                .register(this)

        // Every emission of the setting overwrites the view's layout flag, so the view follows
        // later changes made by toggleLayout.
        localSettingsRepository.observeTwoColumnLayout().subscribe(Consumer {
            view.twoColumnLayout = it
        }).register(this)
        checkBusinessType()
    }

    private fun checkBusinessType() {
        // firstOrError reads only the first emitted business type. An empty stream becomes an
        // error that is handled silently.
        businessTypeRepository.observeUserBusinessType().firstOrError().subscribe(Consumer {
            // The flag is set before the dialog is shown, so a later bind never asks again,
            // whether the user accepts or cancels.
            if (!authStateRepository.isAnonymous && it == BusinessType.NOT_SET && !localSettingsRepository.askBusinessTypeDisplayed) {
                analyticsRepository.logEvent(EventType.BUSINESS_TYPE_ASK_DIALOG)
                localSettingsRepository.askBusinessTypeDisplayed = true
                view.displayAskForBusinessTypeDialog()
            }
        }, view::handleErrorSilently)
                .register(this)
    }

    override fun onOpenBusinessTypeClicked() {
        analyticsRepository.logEvent(EventType.BUSINESS_TYPE_ASK_SET)
        view.startActivity(BusinessTypeActivity::class.java)
    }

    override fun onCancelOpenBusinessTypeClicked() {
        analyticsRepository.logEvent(EventType.BUSINESS_TYPE_ASK_CANCEL)
    }

    override fun toggleLayout() {
        // The logged event names the state being switched to. Two columns logs SHOW_LIST and then
        // flips the setting to false.
        analyticsRepository.logEvent(if (localSettingsRepository.twoColumnLayout) EventType.SHOW_LIST else EventType.SHOW_GRID)
        localSettingsRepository.twoColumnLayout = !localSettingsRepository.twoColumnLayout
    }

    override fun onItemSelect(tabName: String) {
        analyticsRepository.logEvent(EventType.TEMPLATE_CATEGORY, tabName)
    }

    override fun openSearch() {
        view.startActivity(SearchBeamActivity::class.java)
    }

    /**
     * Extra keys that bind reads the preselected category type and key from.
     */
    companion object {
        const val EXTRAS_SELECTED_CATEGORY_KEY = "selected_category_key"
        const val EXTRAS_SELECTED_CATEGORY_TYPE = "selected_category_type"
    }
}
