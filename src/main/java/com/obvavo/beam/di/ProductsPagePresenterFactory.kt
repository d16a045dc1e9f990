/*
 * Constructs the products page presenter for the editor through Koin. Invoke gathers six
 * dependencies (analytics, active animation, animation editor, products, Firebase config and the
 * REST API repository) from the current scope. It passes them straight to a new presenter. Nothing
 * is cached here, so whether repositories are shared between presenters depends on how Koin
 * registered them.
 */
package com.obvavo.beam.di

import com.obvavo.beam.presentation.editor.products.ProductsPageContract
import com.obvavo.beam.presentation.editor.products.ProductsPagePresenter
import com.obvavo.beam.repositories.AnalyticsRepository
import com.obvavo.beam.repositories.FirebaseConfigRepository
import com.obvavo.beam.repositories.beamrestapi.BeamRestApiRepository
import com.obvavo.beam.repositories.templates.ActiveAnimationRepository
import com.obvavo.beam.repositories.templates.AnimationEditorRepository
import com.obvavo.beam.repositories.templates.ProductsRepository
import org.koin.core.definition.DefinitionContext
import org.koin.core.parameter.DefinitionParameters

internal object ProductsPagePresenterFactory : Function2<DefinitionContext, DefinitionParameters, ProductsPageContract.Presenter> {
    override fun invoke(p1: DefinitionContext, p2: DefinitionParameters): ProductsPageContract.Presenter {
        // Every get uses the same scope taken from the definition context, so all six dependencies
        // come from one resolution context.
        val analyticsRepository: AnalyticsRepository = p1.koin.get(AnalyticsRepository::class, null, p1.currentScope, null)
        val activeAnimationRepository: ActiveAnimationRepository = p1.koin.get(ActiveAnimationRepository::class, null, p1.currentScope, null)
        val animationEditorRepository: AnimationEditorRepository = p1.koin.get(AnimationEditorRepository::class, null, p1.currentScope, null)
        val productsRepository: ProductsRepository = p1.koin.get(ProductsRepository::class, null, p1.currentScope, null)
        val firebaseConfigRepository: FirebaseConfigRepository = p1.koin.get(FirebaseConfigRepository::class, null, p1.currentScope, null)
        val beamRestApiRepository: BeamRestApiRepository = p1.koin.get(BeamRestApiRepository::class, null, p1.currentScope, null)

        // Returned as the contract interface; the concrete type stays hidden from callers.
        return ProductsPagePresenter(analyticsRepository, activeAnimationRepository, animationEditorRepository, productsRepository, firebaseConfigRepository, beamRestApiRepository)
    }
}
