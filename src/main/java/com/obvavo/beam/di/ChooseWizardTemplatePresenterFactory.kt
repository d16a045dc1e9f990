/*
 * Builds a ChooseWizardTemplatePresenter from the LocalSettingsRepository and AnalyticsRepository
 * that Koin supplies. invoke forwards to createPresenter, which makes a new presenter on each
 * call.
 */
package com.obvavo.beam.di

import com.obvavo.beam.presentation.wizard.chooseWizardTemplate.ChooseWizardTemplateContract
import com.obvavo.beam.presentation.wizard.chooseWizardTemplate.ChooseWizardTemplatePresenter
import com.obvavo.beam.repositories.AnalyticsRepository
import com.obvavo.beam.repositories.data.LocalSettingsRepository
import kotlin.jvm.functions.Function2
import kotlin.jvm.internal.Lambda
import org.koin.core.definition.DefinitionContext
import org.koin.core.parameter.DefinitionParameters

internal class ChooseWizardTemplatePresenterFactory private constructor() :
    Lambda<Any>(2), Function2<DefinitionContext, DefinitionParameters, Any> {
  override fun invoke(context: DefinitionContext, it: DefinitionParameters): Any {
    return context.createPresenter(it)
  }

  /**
   * The extension receiver gives the body access to the context's get without qualification, while
   * the declared return type keeps the contract visible inside this class.
   */
  fun DefinitionContext.createPresenter(it: DefinitionParameters):
      ChooseWizardTemplateContract.Presenter {
    val instance = ChooseWizardTemplatePresenter(get<LocalSettingsRepository>(), get<AnalyticsRepository>())
    return instance
  }

  companion object {
    /**
     * This is the sole factory object that is handed out as the Koin definition.
     */
    val instance = ChooseWizardTemplatePresenterFactory()
  }
}
