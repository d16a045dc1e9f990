/*
 * Builds a ChooseProductTemplatePresenter for Koin from two resolved dependencies,
 * LocalSettingsRepository and AnalyticsRepository. invoke forwards the context to createPresenter,
 * which constructs a new presenter on every call.
 */
package com.obvavo.beam.di

import com.obvavo.beam.presentation.create.chooseProductTemplate.ChooseProductTemplateContract
import com.obvavo.beam.presentation.create.chooseProductTemplate.ChooseProductTemplatePresenter
import com.obvavo.beam.repositories.AnalyticsRepository
import com.obvavo.beam.repositories.data.LocalSettingsRepository
import kotlin.jvm.functions.Function2
import kotlin.jvm.internal.Lambda
import org.koin.core.definition.DefinitionContext
import org.koin.core.parameter.DefinitionParameters

internal class ChooseProductTemplatePresenterFactory private constructor() :
    Lambda<Any>(2), Function2<DefinitionContext, DefinitionParameters, Any> {
  /**
   * The result is typed as Any because Function2 is declared with Any as its return type, so the
   * contract type is not visible at this boundary.
   */
  override fun invoke(context: DefinitionContext, it: DefinitionParameters): Any {
    return context.createPresenter(it)
  }

  fun DefinitionContext.createPresenter(it: DefinitionParameters):
      ChooseProductTemplateContract.Presenter {
    val instance = ChooseProductTemplatePresenter(get<LocalSettingsRepository>(), get<AnalyticsRepository>())
    return instance
  }

  companion object {
    /**
     * This is the single factory object, created once when the companion is initialised.
     */
    val instance = ChooseProductTemplatePresenterFactory()
  }
}
