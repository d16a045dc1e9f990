/*
 * Reads and writes the shape color of the selected layer for the base color page. getColor reports
 * the color of the first colored shape. afterColorClick recolors every colored shape in a deep
 * copy of the animation, then passes that copy to animationChange.
 */
package com.obvavo.beam.presentation.editor.shapeElement.shapeColorPage

import com.obvavo.beam.extensions.findShapesWithColor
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
import com.obvavo.bodymovin.models.layers.ShapeLayer
import io.reactivex.Single

class ShapeColorPagePresenter(
    private val activeAnimationRepository: ActiveAnimationRepository,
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
        // A selection that is not a shape layer, a layer with no colored shapes, or a null color
        // value all fall back to 0; selecting a text layer, for example, yields Single.just(0).
        val color = (activeAnimationRepository.selectedLayer as? ShapeLayer)?.findShapesWithColor()?.firstOrNull()?.color
            ?.value?.toAndroidColor() ?: 0
        return Single.just(color)
    }

    override fun afterColorClick(color: Int) {
        // Only the copy is edited, so the current animation stays as it was until animationChange
        // receives the new one.
        val animation = animationEditorRepository.deepCopy(animationEditorRepository.activeAnimationRepository.animation)
        val layerName = animationEditorRepository.activeAnimationRepository.selectedLayer.name
        // The copy holds separate layer objects, so the selected layer is found again by name,
        // ignoring case; "Title" matches "title", and the first match wins.
        val layer = animation.layers
            .filterIsInstance<ShapeLayer>()
            .firstOrNull { it.name.equals(layerName, true) }
        // If no shape layer in the copy has that name, nothing is recolored and no animation
        // change is sent.
        if (layer != null) {
            layer.findShapesWithColor()
                .forEach {
                    val shapeColor = it.color!!
                    shapeColor.value = color.toHexColor()
                }
            animationEditorRepository.activeAnimationRepository.animationChange(animation, true)
        }
    }

    override fun getAnalyticsType() = EventType.EDITOR_SHAPE
}
