/*
 * Creates an ErrorHandlerRepository for Koin, resolving its Context from the definition context by
 * the constructor's parameter type. The companion's single instance is the function passed to the
 * definition.
 */
package com.obvavo.beam.di

import com.obvavo.beam.repositories.ErrorHandlerRepository
import org.koin.core.definition.DefinitionContext
import org.koin.core.parameter.DefinitionParameters

internal class ErrorHandlerRepositoryProvider private constructor() :
        (DefinitionContext, DefinitionParameters) -> ErrorHandlerRepository {

    override fun invoke(definitionContext: DefinitionContext, definitionParameters: DefinitionParameters): ErrorHandlerRepository {
        return ErrorHandlerRepository(
                context = definitionContext.get()
        )
    }

    companion object {
        val instance: ErrorHandlerRepositoryProvider = ErrorHandlerRepositoryProvider()
    }
}
