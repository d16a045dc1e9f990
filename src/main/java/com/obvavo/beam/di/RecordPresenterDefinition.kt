/*
 * Koin definition that builds a RecordPresenter and exposes it only as RecordContract.Presenter,
 * so callers depend on the contract rather than the concrete class.
 */
package com.obvavo.beam.di

import com.obvavo.beam.presentation.record.RecordContract
import com.obvavo.beam.presentation.record.RecordPresenter
import org.koin.core.definition.DefinitionContext
import org.koin.core.parameter.DefinitionParameters

object RecordPresenterDefinition {
    /**
     * Called through create rather than invoke, and each of the seven positional get calls takes
     * its type from the matching RecordPresenter constructor parameter.
     */
    fun create(ctx: DefinitionContext, params: DefinitionParameters): RecordContract.Presenter =
        RecordPresenter(
            ctx.get(),
            ctx.get(),
            ctx.get(),
            ctx.get(),
            ctx.get(),
            ctx.get(),
            ctx.get()
        )
}
