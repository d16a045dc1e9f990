/*
 * Builds a ChooseWizardTemplatePagePresenter for Koin. invoke hands the DefinitionContext to
 * createPresenter, which asks it for five repositories (subscription, wizard, active animation,
 * animation badge and local settings) and constructs a new presenter from them on each call.
 */
package com.obvavo.beam.di

import com.obvavo.beam.presentation.wizard.chooseWizardTemplate.chooseWizardTemplatePage.ChooseWizardTemplatePageContract
import com.obvavo.beam.presentation.wizard.chooseWizardTemplate.chooseWizardTemplatePage.ChooseWizardTemplatePagePresenter
import com.obvavo.beam.repositories.SubscriptionRepository
import com.obvavo.beam.repositories.data.LocalSettingsRepository
import com.obvavo.beam.repositories.templates.ActiveAnimationRepository
import com.obvavo.beam.repositories.templates.AnimationBadgeRepository
import com.obvavo.beam.repositories.templates.WizardRepository
import kotlin.jvm.functions.Function2
import kotlin.jvm.internal.Lambda
import org.koin.core.definition.DefinitionContext
import org.koin.core.parameter.DefinitionParameters

internal class ChooseWizardTemplatePagePresenterFactory private constructor() :
    Lambda<Any>(2), Function2<DefinitionContext, DefinitionParameters, Any> {
  override fun invoke(context: DefinitionContext, it: DefinitionParameters): Any {
    return context.createPresenter(it)
  }

  fun DefinitionContext.createPresenter(it: DefinitionParameters):
      ChooseWizardTemplatePageContract.Presenter {
    // Each get<T>() resolves the instance registered for T in Koin. Whether that instance is
    // shared or newly created depends on how T is registered, not on this factory.
    val instance = ChooseWizardTemplatePagePresenter(get<SubscriptionRepository>(), get<WizardRepository>(),
        get<ActiveAnimationRepository>(), get<AnimationBadgeRepository>(), get<LocalSettingsRepository>())
    return instance
  }

  companion object {
    /**
     * This is the only instance, because the constructor is private.
     */
    val instance = ChooseWizardTemplatePagePresenterFactory()
  }
}
