/*
 * Builds a WebViewPresenter, injecting only the analytics repository resolved from Koin.
 */
package com.obvavo.beam.di

import com.obvavo.beam.presentation.webView.WebViewContract
import com.obvavo.beam.presentation.webView.WebViewPresenter
import com.obvavo.beam.repositories.AnalyticsRepository
import org.koin.core.definition.DefinitionContext
import org.koin.core.parameter.DefinitionParameters

object WebViewPresenterFactory {
    /**
     * The lookup uses the current scope with no qualifier or parameters, so it resolves the
     * default analytics definition.
     */
    fun createPresenter(context: DefinitionContext, parameters: DefinitionParameters): WebViewContract.Presenter =
        WebViewPresenter(
            context.koin.get(AnalyticsRepository::class, null, context.currentScope, null)
        )
}
