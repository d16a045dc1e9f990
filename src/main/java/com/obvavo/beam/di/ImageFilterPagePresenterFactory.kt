/*
 * Creates the image filter page presenter for Koin from the active animation, animation editor,
 * image filter and analytics repositories, all resolved from the container in the definition
 * context's current scope. Callers receive it typed as the ImageFilterPageContract.Presenter
 * interface.
 */
package com.obvavo.beam.di

import com.obvavo.beam.presentation.editor.imageElement.imageFilterPage.ImageFilterPageContract
import com.obvavo.beam.presentation.editor.imageElement.imageFilterPage.ImageFilterPagePresenter
import com.obvavo.beam.repositories.AnalyticsRepository
import com.obvavo.beam.repositories.photos.ImageFilterRepository
import com.obvavo.beam.repositories.templates.ActiveAnimationRepository
import com.obvavo.beam.repositories.templates.AnimationEditorRepository
import org.koin.core.definition.DefinitionContext
import org.koin.core.parameter.DefinitionParameters

object ImageFilterPagePresenterFactory : (DefinitionContext, DefinitionParameters) -> ImageFilterPageContract.Presenter {

    override fun invoke(context: DefinitionContext, params: DefinitionParameters): ImageFilterPageContract.Presenter {
        // Each get resolves by class alone with no qualifier, so a type that is not registered
        // fails here, when the presenter is created. The four calls must match the constructor's
        // parameter order.
        return ImageFilterPagePresenter(
            context.koin.get(ActiveAnimationRepository::class, null, context.currentScope, null),
            context.koin.get(AnimationEditorRepository::class, null, context.currentScope, null),
            context.koin.get(ImageFilterRepository::class, null, context.currentScope, null),
            context.koin.get(AnalyticsRepository::class, null, context.currentScope, null)
        )
    }
}
