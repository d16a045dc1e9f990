/*
 * Ties the shared color page to the animation's background solid layer. getColor reads the active
 * background layer, casts it to SolidLayer and parses its color string to an Int. A color click
 * deep-copies the active animation, recolors the solid layer whose name matches, and publishes the
 * copy through animationChange. Analytics events are tagged as editor background.
 */
package com.obvavo.beam.presentation.editor.backgroundColorPage

import android.graphics.Color

import com.obvavo.beam.extensions.register
import com.obvavo.beam.presentation.editor.baseColorPage.BaseColorPagePresenter
import com.obvavo.beam.repositories.AnalyticsRepository
import com.obvavo.beam.repositories.EventType
import com.obvavo.beam.repositories.SubscriptionRepository
import com.obvavo.beam.repositories.database.UserSettingsRepository
import com.obvavo.beam.repositories.login.AuthenticationRepository
import com.obvavo.beam.repositories.templates.ActiveAnimationRepository
import com.obvavo.beam.repositories.templates.AnimationColorRepository
import com.obvavo.beam.repositories.templates.AnimationEditorRepository
import com.obvavo.bodymovin.models.layers.Layer
import com.obvavo.bodymovin.models.layers.SolidLayer

import io.reactivex.Single
import io.reactivex.functions.Function

class BackgroundColorPagePresenter(
    private val activeAnimationRepository: ActiveAnimationRepository,
    private val animationEditorRepository: AnimationEditorRepository,
    subscriptionRepository: SubscriptionRepository,
    authenticationRepository: AuthenticationRepository,
    userSettingsRepository: UserSettingsRepository,
    colorRepository: AnimationColorRepository,
    analyticsRepository: AnalyticsRepository,
) : BaseColorPagePresenter(
    colorRepository,
    userSettingsRepository,
    subscriptionRepository,
    authenticationRepository,
    analyticsRepository
) {
    /**
     * The cast fails the Single with ClassCastException if the background layer is not a
     * SolidLayer.
     */
    override fun getColor(): Single<Int> =
        activeAnimationRepository.backgroundLayer
            .toSingle()
            .cast(SolidLayer::class.java)
            .map(SolidColorParser)

    /**
     * The edit goes into a deep copy, so the live animation is only replaced when animationChange
     * receives the copy. The layer is matched by name, ignoring case, and first throws
     * NoSuchElementException if no solid layer has that name.
     */
    override fun afterColorClick(color: Int) {
        activeAnimationRepository.backgroundLayer
            .subscribe { layer: Layer ->
                val name = layer.name
                val animation = animationEditorRepository.deepCopy(
                    animationEditorRepository.activeAnimationRepository.animation
                )
                // Example: color 0xFF336699 is stored as "#336699".
                animation.layers.filterIsInstance<SolidLayer>()
                    .first { name.equals(it.name, ignoreCase = true) }
                    .let { it.solidColor = color.toHexColorString() }
                animationEditorRepository.activeAnimationRepository.animationChange(animation)
            }
            .register(this)
    }

    // "#RRGGBB": the alpha byte is dropped
    private fun Int.toHexColorString(): String = "#%06x".format(this and 0xFFFFFF)

    override fun getAnalyticsType(): EventType =
        EventType.EDITOR_BACKGROUND

    /**
     * Color.parseColor accepts "#RRGGBB" or "#AARRGGBB" and throws IllegalArgumentException
     * otherwise, which fails getColor's Single.
     */
    private object SolidColorParser : Function<SolidLayer, Int> {
        override fun apply(t: SolidLayer): Int = t
            .let { Color.parseColor(it.solidColor) }
    }
}
