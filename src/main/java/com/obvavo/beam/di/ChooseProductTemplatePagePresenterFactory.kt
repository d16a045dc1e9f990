/*
 * Builds a ChooseProductTemplatePagePresenter for Koin. Koin calls invoke with a
 * DefinitionContext, invoke passes that context to createPresenter, and createPresenter resolves
 * nine repositories from the container and hands them to the presenter's constructor. The factory
 * keeps no state of its own, so each invoke builds a new presenter around whatever Koin currently
 * holds for those types.
 */
package com.obvavo.beam.di

import com.obvavo.beam.presentation.create.chooseProductTemplate.chooseProductTemplatePage.ChooseProductTemplatePageContract
import com.obvavo.beam.presentation.create.chooseProductTemplate.chooseProductTemplatePage.ChooseProductTemplatePagePresenter
import com.obvavo.beam.repositories.AnalyticsRepository
import com.obvavo.beam.repositories.SubscriptionRepository
import com.obvavo.beam.repositories.data.LocalSettingsRepository
import com.obvavo.beam.repositories.database.AssetsRepository
import com.obvavo.beam.repositories.templates.ActiveAnimationRepository
import com.obvavo.beam.repositories.templates.AnimationBadgeRepository
import com.obvavo.beam.repositories.templates.GrFunnelWizardRepository
import com.obvavo.beam.repositories.templates.ProductsRepository
import com.obvavo.beam.repositories.templates.WebinarsRepository
import kotlin.jvm.functions.Function2
import kotlin.jvm.internal.Lambda
import org.koin.core.definition.DefinitionContext
import org.koin.core.parameter.DefinitionParameters

/**
 * The constructor is private, so the companion's instance is the only object of this class and
 * serves as the definition function; the 2 given to Lambda is the arity of invoke.
 */
internal class ChooseProductTemplatePagePresenterFactory private constructor() :
    Lambda<Any>(2), Function2<DefinitionContext, DefinitionParameters, Any> {
  override fun invoke(context: DefinitionContext, it: DefinitionParameters): Any {
    return context.createPresenter(it)
  }

  fun DefinitionContext.createPresenter(it: DefinitionParameters):
      ChooseProductTemplatePageContract.Presenter {
    // The arguments are positional, so the order of the get calls must match the presenter
    // constructor's parameter order.
    val instance = ChooseProductTemplatePagePresenter(get<ActiveAnimationRepository>(), get<AssetsRepository>(),
        get<SubscriptionRepository>(), get<LocalSettingsRepository>(), get<AnimationBadgeRepository>(),
        get<ProductsRepository>(), get<GrFunnelWizardRepository>(), get<AnalyticsRepository>(),
        get<WebinarsRepository>())
    return instance
  }

  companion object {
    val instance = ChooseProductTemplatePagePresenterFactory()
  }
}
