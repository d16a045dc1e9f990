/*
 * Builds a MyBeamsPresenter whose sole dependency is the analytics repository from Koin.
 */
package com.obvavo.beam.di

import com.obvavo.beam.presentation.myBeams.MyBeamsContract
import com.obvavo.beam.presentation.myBeams.MyBeamsPresenter
import com.obvavo.beam.repositories.AnalyticsRepository
import org.koin.core.definition.DefinitionContext
import org.koin.core.parameter.DefinitionParameters

object MyBeamsPresenterFactory {
    /**
     * A new presenter is constructed on every call and returned as MyBeamsContract.Presenter.
     */
    fun createPresenter(context: DefinitionContext, parameters: DefinitionParameters): MyBeamsContract.Presenter =
        MyBeamsPresenter(
            context.koin.get(AnalyticsRepository::class, null, context.currentScope, null)
        )
}
