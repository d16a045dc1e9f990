/*
 * Reads and writes the font color of the selected text layer for the base color page.
 * afterColorClick sets the new font color on a deep copy of the animation, then hands that copy to
 * animationChange.
 */
package com.obvavo.beam.presentation.editor.textElement.textColorPage

import com.obvavo.beam.extensions.text
import com.obvavo.beam.extensions.toAndroidColor
import com.obvavo.beam.extensions.toHexColor
import com.obvavo.beam.presentation.editor.baseColorPage.BaseColorPagePresenter
import com.obvavo.beam.repositories.AnalyticsRepository
import com.obvavo.beam.repositories.EventType
import com.obvavo.beam.repositories.SubscriptionRepository
import com.obvavo.beam.repositories.database.UserSettingsRepository
import com.obvavo.beam.repositories.login.AuthenticationRepository
import com.obvavo.beam.repositories.templates.ActiveAnimationRepository
import com.obvavo.beam.repositories.templates.AnimationColorRepository
import com.obvavo.beam.repositories.templates.AnimationEditorRepository
import com.obvavo.bodymovin.models.layers.TextLayer
import io.reactivex.Single

class TextColorPagePresenter(
    private val animationRepository: ActiveAnimationRepository,
    private val animationEditorRepository: AnimationEditorRepository,
    subscriptionRepository: SubscriptionRepository,
    authenticationRepository: AuthenticationRepository,
    userSettingsRepository: UserSettingsRepository,
    colorRepository: AnimationColorRepository,
    analyticsRepository: AnalyticsRepository
) : BaseColorPagePresenter(
    colorRepository,
    userSettingsRepository,
    subscriptionRepository,
    authenticationRepository,
    analyticsRepository
) {

    override fun getColor(): Single<Int> {
        // A selection that is not a text layer, or a null font color, yields 0, so the page always
        // receives exactly one value.
        val color = (animationRepository.selectedLayer as? TextLayer)?.text()?.fontColor?.toAndroidColor()
            ?: 0
        return Single.just(color)
    }

    override fun afterColorClick(color: Int) {
        // Changes go only to the copy, so the current animation stays untouched until
        // animationChange receives it.
        val animation = animationEditorRepository.deepCopy(animationEditorRepository.activeAnimationRepository.animation)
        val layerName = animationEditorRepository.activeAnimationRepository.selectedLayer.name
        // The copy holds separate layer objects, so the layer is matched again by name, ignoring
        // case, and the first matching text layer is used.
        val layer = animation.layers
            .filterIsInstance<TextLayer>()
            .firstOrNull { it.name.equals(layerName, true) }
        // If no text layer in the copy has that name, the click changes nothing.
        if (layer != null) {
            layer.text().fontColor = color.toHexColor()
            animationEditorRepository.activeAnimationRepository.animationChange(animation, true)
        }
    }

    override fun getAnalyticsType() = EventType.EDITOR_TEXT
}
