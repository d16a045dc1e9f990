package com.obvavo.beam.presentation.editor.baseBadge

import android.Manifest
import android.os.Bundle

import com.fasterxml.jackson.core.JsonParseException
import com.fasterxml.jackson.databind.JsonMappingException
import com.obvavo.beam.extensions.register
import com.obvavo.beam.models.database.Badge
import com.obvavo.beam.models.database.DefaultBadge
import com.obvavo.beam.models.database.NoBadge
import com.obvavo.beam.models.database.UserBadge
import com.obvavo.beam.models.local.BuyProReason
import com.obvavo.beam.presentation.base.BasePresenter
import com.obvavo.beam.presentation.editor.baseBadge.BaseBadgePageContract.Presenter.NewBadge
import com.obvavo.beam.repositories.AnalyticsRepository
import com.obvavo.beam.repositories.EventParameter
import com.obvavo.beam.repositories.EventType
import com.obvavo.beam.repositories.NetworkStateRepository
import com.obvavo.beam.repositories.SubscriptionRepository
import com.obvavo.beam.repositories.database.BadgesRepository
import com.obvavo.beam.repositories.login.AuthStateRepository
import com.tbruyelle.rxpermissions2.RxPermissions

/**
 * Base presenter for a badge picker page: subclasses supply the current badge URL and decide what
 * selecting a badge does and how it is logged.
 */
abstract class BaseBadgePagePresenter(
        private val subscriptionRepository: SubscriptionRepository,
        private val badgesRepository: BadgesRepository,
        private val authStateRepository: AuthStateRepository,
        private val networkStateRepository: NetworkStateRepository,
        private val analyticsRepository: AnalyticsRepository
) : BasePresenter<BaseBadgePageContract.View>(), BaseBadgePageContract.Presenter {

    /**
     * Set from the premium stream in bind before each list reaches the view, so shouldBeSelected
     * and selectBadge see the flag that matches the rendered list.
     */
    var isPremiumUser: Boolean = false

    /**
     * Holds the most recent default badge fetched in bind.
     */
    private var defaultBadge: DefaultBadge? = null

    override fun bind(extras: Bundle?, savedInstanceState: Bundle?) {
        // Each premium-status emission switches to the badges stream, and each badges emission
        // fetches the default badge once to build a list. For example, two user badges give four
        // items: default, NoBadge, the two badges, then NewBadge.
        val observeBadgesAndDefault =
                authStateRepository.observeOnlyForLoggedInUser { subscriptionRepository.observePremiumUser() }
                        .doOnNext { isPremiumUser = it }
                        .flatMap { badgesRepository.observeBadges() }
                        .flatMap { badges ->
                            badgesRepository.getDefaultBadgeUrl()
                                    .toObservable()
                                    .doOnNext { defaultBadge = it }
                                    // Default badge, the "no badge" option, the user's badges, then the add-new item
                                    .map { listOf(it) + NoBadge() + badges + NewBadge() }
                        }
        val disposable = observeBadgesAndDefault
                .subscribe(view::updateData, view::handleErrorAndShowToast)

        disposable.register(this)
    }

    override fun removeBadge(key: String) {
        analyticsRepository.logEvent(EventType.EDITOR_BADGE, EventParameter.REMOVE_BADGE)
        // andThen starts the removal only after the network check completes, so an offline device
        // reports an alert and nothing is removed.
        val disposable = networkStateRepository.requireNetworkConnectedOrError()
                .andThen(badgesRepository.removeUserBadge(key))
                .subscribe({}, view::handleErrorAndShowAlert)

        disposable.register(this)
    }

    /**
     * Compared against a badge's downloadUrl in selectBadge and shouldBeSelected.
     */
    abstract override val currentBadgeUrl: String

    override fun selectBadge(badge: Badge) {
        val badgeToChecking = badge is DefaultBadge
        val userBadgeOrNoBadge = !badgeToChecking
        // The purchase flow runs for every case except two: a premium user tapping a non-default
        // badge that is already current, and a non-premium user tapping the default badge. For
        // example, a non-premium user tapping NoBadge always goes through buyIfNeeded.
        val shouldShowPaywall =
                (userBadgeOrNoBadge && badge.downloadUrl != currentBadgeUrl) ||
                        (userBadgeOrNoBadge && badge.downloadUrl == currentBadgeUrl &&
                                !isPremiumUser) ||
                        (badgeToChecking && isPremiumUser) ||
                        (badge is NoBadge && !isPremiumUser)

        if (shouldShowPaywall) {
            logSelectBadgeEvent(badge)
            // Selecting the badge may require buying the pro version first
            val disposable = subscriptionRepository.buyIfNeeded(view.activity,
                    BuyProReason.CHANGE_BADGE)
                    .subscribe({
                        // Runs only after buyIfNeeded completes, then the list is redrawn so
                        // shouldBeSelected marks the new choice.
                        onBadgeSelected(badge)
                        view.notifyDataSetChange()
                    }, view::handleErrorAndShowToast)

            disposable.register(this)
        }
    }

    override fun shouldBeSelected(badge: Badge): Boolean {
        // Non-premium users always see the default badge marked. Premium users see the badge whose
        // URL equals currentBadgeUrl marked, and NoBadge is marked when that URL is empty.
        return if (!isPremiumUser) {
            badge is DefaultBadge
        }
        else {
            when (badge) {
                is UserBadge -> badge.downloadUrl == currentBadgeUrl
                is DefaultBadge -> badge.downloadUrl == currentBadgeUrl
                is NoBadge -> currentBadgeUrl == ""
            }
        }
    }

    override fun createNewBadge() {
        analyticsRepository.logEvent(EventType.EDITOR_BADGE, EventParameter.ADD_BADGE)
        // The storage permission is requested only once the network check passes. requestEach
        // emits one result for the single permission.
        val disposable = networkStateRepository.requireNetworkConnectedOrError()
                .andThen(RxPermissions(view.activity).requestEach(
                        Manifest.permission.READ_EXTERNAL_STORAGE
                ))
                .subscribe({
                    if (it.granted) {
                        badgesRepository.openGalleryAndChooseBadge(view.activity)
                                .subscribe({}, view::handleErrorAndShowAlert)
                    }
                    else if (!it.shouldShowRequestPermissionRationale) {
                        // Denied without a rationale to show means the system will not prompt
                        // again, so the user is sent to settings. A plain denial does nothing.
                        view.displaySettingsDialog()
                    }
                }, view::handleErrorAndShowAlert)

        disposable.register(this)
    }

    /**
     * Called from the selectBadge success path. Its declared JSON exceptions are not caught there.
     */
    @Throws(JsonParseException::class, JsonMappingException::class)
    abstract fun onBadgeSelected(badge: Badge)

    /**
     * Logged before the purchase flow starts, whether or not it then succeeds.
     */
    abstract fun logSelectBadgeEvent(badge: Badge)

}
