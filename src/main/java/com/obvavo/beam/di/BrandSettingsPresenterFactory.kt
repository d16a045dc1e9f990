/*
 * Builds a BrandSettingsPresenter by resolving six repositories from Koin, covering analytics,
 * user settings, subscriptions, business types, badges and Etsy. It returns the presenter typed as
 * the contract's Presenter.
 */
package com.obvavo.beam.di

import com.obvavo.beam.presentation.accountSettings.brandSettings.BrandSettingsContract
import com.obvavo.beam.presentation.accountSettings.brandSettings.BrandSettingsPresenter
import com.obvavo.beam.repositories.AnalyticsRepository
import com.obvavo.beam.repositories.SubscriptionRepository
import com.obvavo.beam.repositories.database.BadgesRepository
import com.obvavo.beam.repositories.database.BusinessTypeRepository
import com.obvavo.beam.repositories.database.UserSettingsRepository
import com.obvavo.beam.repositories.etsy.EtsyRepository
import org.koin.core.definition.DefinitionContext
import org.koin.core.parameter.DefinitionParameters

object BrandSettingsPresenterFactory {
    /**
     * All six lookups share context.currentScope with no qualifier, so each resolves the default
     * definition visible from that scope. A failing lookup stops construction before any presenter
     * exists, and the argument order must track the constructor.
     */
    fun createPresenter(context: DefinitionContext, parameters: DefinitionParameters): BrandSettingsContract.Presenter =
        BrandSettingsPresenter(
            context.koin.get(AnalyticsRepository::class, null, context.currentScope, null),
            context.koin.get(UserSettingsRepository::class, null, context.currentScope, null),
            context.koin.get(SubscriptionRepository::class, null, context.currentScope, null),
            context.koin.get(BusinessTypeRepository::class, null, context.currentScope, null),
            context.koin.get(BadgesRepository::class, null, context.currentScope, null),
            context.koin.get(EtsyRepository::class, null, context.currentScope, null)
        )
}
