/*
 * Connects the shared badge page to the active animation. It reports the badge URL found in that
 * animation and, on selection, rewrites the copy returned by deepCopy with the chosen badge or
 * with the badge code removed. The edited copy is then handed to animationChange, so the edits are
 * not made on the active animation object itself. Each selection can also be logged to analytics
 * with a parameter naming the badge kind.
 */
package com.obvavo.beam.presentation.editor.badge

import com.fasterxml.jackson.core.JsonParseException
import com.fasterxml.jackson.databind.JsonMappingException
import com.obvavo.beam.models.database.Badge
import com.obvavo.beam.models.database.DefaultBadge
import com.obvavo.beam.models.database.NoBadge
import com.obvavo.beam.models.database.UserBadge
import com.obvavo.beam.presentation.editor.baseBadge.BaseBadgePagePresenter
import com.obvavo.beam.repositories.AnalyticsRepository
import com.obvavo.beam.repositories.EventParameter
import com.obvavo.beam.repositories.EventType
import com.obvavo.beam.repositories.NetworkStateRepository
import com.obvavo.beam.repositories.SubscriptionRepository
import com.obvavo.beam.repositories.database.BadgesRepository
import com.obvavo.beam.repositories.login.AuthStateRepository
import com.obvavo.beam.repositories.templates.ActiveAnimationRepository
import com.obvavo.beam.repositories.templates.AnimationBadgeRepository
import com.obvavo.beam.repositories.templates.AnimationEditorRepository

class BadgePagePresenter(
	subscriptionRepository: SubscriptionRepository,
	private val animationBadgeRepository: AnimationBadgeRepository,
	badgesRepository: BadgesRepository,
	private val activeAnimationRepository: ActiveAnimationRepository,
	private val animationEditorRepository: AnimationEditorRepository,
	authStateRepository: AuthStateRepository,
	networkStateRepository: NetworkStateRepository,
	private val analyticsRepository: AnalyticsRepository
) : BaseBadgePagePresenter(
	subscriptionRepository,
	badgesRepository,
	authStateRepository,
	networkStateRepository,
	analyticsRepository
) {

	/**
	 * Falls back to an empty string when the repository finds no badge in the active animation, so
	 * the base class always gets a non-null URL.
	 */
	override val currentBadgeUrl get() =
		animationBadgeRepository.getCurrentBadge(activeAnimationRepository.animation) ?: ""

	/**
	 * If the copy or either badge edit throws, animationChange is never reached and the active
	 * animation stays as it was.
	 */
	@Throws(JsonParseException::class, JsonMappingException::class)
	override fun onBadgeSelected(badge: Badge) {
		// Edit a copy of the active animation, then publish it as the new active one
		val animation = animationEditorRepository.deepCopy(animationEditorRepository.activeAnimationRepository.animation)
		// NoBadge strips the badge code rather than using a download URL; any other badge replaces
		// the current one by its downloadUrl.
		if (badge is NoBadge) animationBadgeRepository.removeBadgeCodeFromTemplate(animation, true)
		else animationBadgeRepository.replaceBadge(animation, badge.downloadUrl)
		animationEditorRepository.activeAnimationRepository.animationChange(animation)
	}

	/**
	 * Having no else branch, this when compiles only while these three cases cover every Badge
	 * subtype, so a new subtype needs its own branch here.
	 */
	override fun logSelectBadgeEvent(badge: Badge) {
		analyticsRepository.logEvent(
			EventType.EDITOR_BADGE, when (badge) {
				is UserBadge -> EventParameter.MY_BADGE
				is DefaultBadge -> EventParameter.DEFAULT_BADGE
				is NoBadge -> EventParameter.NO_BADGE
			}
		)
	}
}
