/*
 * Drives the badge-position editor page. bind subscribes to the active animation's state stream
 * and, on each emission, looks for the badge image layer: without one the view's buttons are
 * blocked, otherwise they are enabled and the stored position is selected. changePosition logs
 * analytics, deep-copies the active animation, moves the badge inside the copy and hands the copy
 * back to the active animation repository. Subscriptions are tied to this presenter through
 * register.
 */
package com.obvavo.beam.presentation.editor.badgePosition

import android.os.Bundle

import com.obvavo.beam.extensions.register
import com.obvavo.beam.presentation.base.BasePresenter
import com.obvavo.beam.repositories.AnalyticsRepository
import com.obvavo.beam.repositories.EventParameter
import com.obvavo.beam.repositories.EventType
import com.obvavo.beam.repositories.templates.ActiveAnimationRepository
import com.obvavo.beam.repositories.templates.AnimationBadgeRepository
import com.obvavo.beam.repositories.templates.AnimationEditorRepository
import com.obvavo.beam.repositories.templates.BadgePosition
import com.obvavo.bodymovin.models.layers.ImageLayer

class BadgePositionPagePresenter(
        private val activeAnimationRepository: ActiveAnimationRepository,
        private val animationBadgeRepository: AnimationBadgeRepository,
        private val analyticsRepository: AnalyticsRepository,
        private val animationEditorRepository: AnimationEditorRepository
) : BasePresenter<BadgePositionPageContract.View>(), BadgePositionPageContract.Presenter {

    override fun bind(extras: Bundle?, savedInstanceState: Bundle?) {
        activeAnimationRepository.animationStateObservable
                .subscribe({
                    // Only ImageLayer instances are searched, and the first one whose name matches
                    // BADGE_LAYER_NAME ignoring case wins.
                    val badgeLayer = activeAnimationRepository.animation.layers
                            .filterIsInstance<ImageLayer>()
                            .firstOrNull { it.name.equals(BADGE_LAYER_NAME, ignoreCase = true) }

                    // An animation without a badge layer leaves the page inert rather than
                    // failing, since every position button would have nothing to move.
                    if (badgeLayer == null) {
                        view.blockButtons(true)
                        return@subscribe
                    }

                    // The position is read from the live animation each time state changes, so the
                    // selection follows edits made elsewhere.
                    val currentPosition = animationBadgeRepository.getBadgePosition(activeAnimationRepository.animation, badgeLayer)
                    view.blockButtons(false)
                    view.selectPosition(currentPosition)
                }, view::handleErrorAndShowToast).register(this)
    }

    override fun onPageShow() {
        analyticsRepository.logEvent(EventType.EDITOR_BADGE, EventParameter.POSITION)
    }

    override fun changePosition(position: BadgePosition) {
        analyticsRepository.logEvent(EventType.EDITOR_BADGE, position.toEventParameter())
        // Edits go to a deep copy, leaving the current animation object untouched until
        // animationChange swaps in the edited copy.
        val copiedAnimation = animationEditorRepository.deepCopy(animationEditorRepository.activeAnimationRepository.animation)
        // first throws NoSuchElementException when no badge layer exists; bind blocks the buttons
        // in that case.
        val badgeLayer = copiedAnimation.layers
                .filterIsInstance<ImageLayer>()
                .first { it.name.equals(BADGE_LAYER_NAME, ignoreCase = true) }

        animationBadgeRepository.moveBadgeToPosition(copiedAnimation, badgeLayer, position, false)
        animationEditorRepository.activeAnimationRepository.animationChange(copiedAnimation)
    }

    /**
     * The when is exhaustive over the four positions, so adding a BadgePosition value will not
     * compile until it is mapped here.
     */
    private fun BadgePosition.toEventParameter(): EventParameter {
        return when (this) {
            BadgePosition.TOP_LEFT -> EventParameter.TOP_LEFT
            BadgePosition.TOP_RIGHT -> EventParameter.TOP_RIGHT
            BadgePosition.BOTTOM_LEFT -> EventParameter.BOTTOM_LEFT
            BadgePosition.BOTTOM_RIGHT -> EventParameter.BOTTOM_RIGHT
        }
    }

    companion object {
        /**
         * Compared ignoring case, so a layer named "Badge" or "BADGE" also matches.
         */
        private const val BADGE_LAYER_NAME = "badge"
    }
}
