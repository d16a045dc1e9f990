/*
 * Drives the brand settings screen. On bind it merges seven repository streams into a
 * BrandSettings snapshot, maps every snapshot to an ordered list of rows for the view, then asks
 * the Etsy repository to refresh shop data. Each click handler logs an analytics event and opens
 * the matching editor screen, but the brand colors editor first passes through the subscription
 * purchase gate. Description edits are written straight to the user settings repository, and every
 * Rx subscription is registered with this presenter.
 */
package com.obvavo.beam.presentation.accountSettings.brandSettings

import android.os.Bundle

import com.obvavo.beam.R
import com.obvavo.beam.extensions.register
import com.obvavo.beam.models.database.Badge
import com.obvavo.beam.models.local.BuyProReason
import com.obvavo.beam.presentation.accountSettings.AccountSettingsContract
import com.obvavo.beam.presentation.accountSettings.brandSettings.badgeSettings.BadgeSettingsActivity
import com.obvavo.beam.presentation.accountSettings.brandSettings.brandColors.BrandColorsActivity
import com.obvavo.beam.presentation.accountSettings.brandSettings.businessType.BusinessTypeActivity
import com.obvavo.beam.presentation.accountSettings.brandSettings.etsyIntegration.EtsyIntegrationActivity
import com.obvavo.beam.presentation.base.BaseAnalyticsPresenter
import com.obvavo.beam.repositories.AnalyticsRepository
import com.obvavo.beam.repositories.EventParameter
import com.obvavo.beam.repositories.EventType
import com.obvavo.beam.repositories.ScreenName
import com.obvavo.beam.repositories.SubscriptionRepository
import com.obvavo.beam.repositories.database.BadgesRepository
import com.obvavo.beam.repositories.database.BusinessType
import com.obvavo.beam.repositories.database.BusinessTypeRepository
import com.obvavo.beam.repositories.database.UserSettingsRepository
import com.obvavo.beam.repositories.etsy.EtsyRepository

import io.reactivex.rxkotlin.Observables

class BrandSettingsPresenter(
    private val analyticsRepository: AnalyticsRepository,
    private val userSettingsRepository: UserSettingsRepository,
    private val subscriptionRepository: SubscriptionRepository,
    private val businessTypeRepository: BusinessTypeRepository,
    private val badgesRepository: BadgesRepository,
    private val etsyRepository: EtsyRepository) : BaseAnalyticsPresenter<BrandSettingsContract.View>(analyticsRepository, ScreenName.BRAND_SETTINGS),
    BrandSettingsContract.Presenter {
    /**
     * The event is logged before the value is saved, and the text is stored as given, including an
     * empty string.
     */
    override fun updateDescription(description: String) {
        analyticsRepository.logEvent(EventType.SETTINGS, EventParameter.PREFILLED_DESCRIPTION_UPDATED)
        userSettingsRepository.setUserPersonalizedDescription(description)
    }

    override fun toggleDescriptionEnabled(isEnabled: Boolean) {
        analyticsRepository.logEvent(EventType.SETTINGS,
            if (isEnabled) EventParameter.PREFILLED_DESCRIPTION_ENABLED
            else EventParameter.PREFILLED_DESCRIPTION_DISABLED)
        userSettingsRepository.setUserPersonalizedDescriptionEnabled(isEnabled)
    }

    override fun bind(extras: Bundle?, savedInstanceState: Bundle?) {
        super.bind(extras, savedInstanceState)
        // The combined subscription is set up before the refresh is requested, so an emission
        // caused by the refresh can reach a subscriber that already exists.
        observeData()
        etsyRepository.refreshShopData()
    }

    private fun observeData() {
        // combineLatest emits nothing until every one of the seven sources has emitted at least
        // once; after that, any single emission rebuilds the whole snapshot. Brand colors are
        // wrapped in BrandColorsList so they match the combiner's typed parameter.
        Observables
            .combineLatest(
                badgesRepository.observeDefaultUserBadge(),
                etsyRepository.observeEtsyAccount(),
                userSettingsRepository.isUserPersonalizedDescriptionEnabled().toObservable(),
                userSettingsRepository.observeUserPersonalizedDescription(),
                userSettingsRepository.observeBrandColors().map { BrandColorsList(it) },
                businessTypeRepository.observeUserBusinessType(),
                businessTypeRepository.observeUserBusinessTypeDescription(),
                { badge: Badge,
                  etsyAccount: EtsyRepository.EtsyAccount,
                  enabled: Boolean,
                  description: String,
                  brandColors: BrandColorsList,
                  businessType: BusinessType,
                  businessTypeDescription: String ->
                    BrandSettingsContract.BrandSettings(badge, etsyAccount, enabled, description, brandColors, businessType, businessTypeDescription)
                }
            )
            .subscribe({
                // Rows keep a fixed order: business type, badge, colors, Etsy, description title,
                // enabled flag, description text. Empty colors become the BrandColorsEmpty
                // placeholder, and a null Etsy state is dropped by listOfNotNull. For example,
                // with the Etsy row hidden and no colors there are six rows, with BrandColorsEmpty
                // third. In Rx an error ends the stream, so after the toast no further updates
                // arrive.
                view.showItems(listOfNotNull(
                    BusinessTypeWithDescription(it.currentBusinessType, it.currentBusinessTypeDescription),
                    it.badge,
                    if (it.brandColors.colors.isNotEmpty()) it.brandColors else BrandColorsEmpty,
                    getEtsyAccountState(it.etsyAccount),
                    AccountSettingsContract.Title(R.string.description),
                    it.isEnabled,
                    it.description))
            }, view::handleErrorAndShowToast)
            .register(this)
    }

    // Etsy row: hidden, an "add" entry when logged out, or the account itself
    private fun getEtsyAccountState(etsyAccount: EtsyRepository.EtsyAccount): Any? = when {
        // shouldShow is checked first, so the row is hidden even when an account is logged in.
        !etsyRepository.shouldShow() -> null
        etsyAccount.isLogIn() -> etsyAccount
        else -> EtsyAdd
    }

    override fun onEtsyClick() {
        analyticsRepository.logEvent(EventType.MANAGE_ETSY_SHOP)
        view.startActivity(EtsyIntegrationActivity::class.java)
    }

    override fun badgesClicked() {
        analyticsRepository.logEvent(EventType.MANAGE_DEFAULT_BADGE)
        view.startActivity(BadgeSettingsActivity::class.java)
    }

    override fun brandColorsClicked() {
        analyticsRepository.logEvent(EventType.MANAGE_BRAND_COLOR)
        // The colors screen opens only when the purchase check finishes without error; a failure
        // shows an alert and the screen is not opened.
        subscriptionRepository.buyIfNeeded(view.activity, BuyProReason.BRAND_COLORS)
            .subscribe({
                view.startActivity(BrandColorsActivity::class.java)
            }, view::handleErrorAndShowAlert)
            .register(this)
    }

    override fun businessTypeClicked() {
        analyticsRepository.logEvent(EventType.ADD_BUSINESS_TYPE)
        view.startActivity(BusinessTypeActivity::class.java)
    }
}
