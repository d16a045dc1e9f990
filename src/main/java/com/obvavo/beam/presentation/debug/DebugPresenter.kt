/*
 * Builds and drives a debug settings screen: on bind it zips three asynchronous lookups (premium
 * flag, autofunnels flag, tutorial-finished flag) into one SubscriptionStateAndTutorial, then
 * builds a flat list of buttons, checkboxes, titles and text from that state plus synchronous
 * local settings and passes it to the view. The view reports taps back through buttonClick and
 * checkboxChanged with the item's label, and the presenter dispatches on that same label string to
 * write settings, log out or copy identifiers to the clipboard. Asynchronous work is subscribed
 * and handed to register together with the presenter, and errors go to the view's toast or alert
 * handlers.
 */
package com.obvavo.beam.presentation.debug

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import com.pritenor.rxfirebase2.auth.RxFirebaseUser
import com.obvavo.beam.extensions.register
import com.obvavo.beam.presentation.base.BasePresenter
import com.obvavo.beam.presentation.debug.DebugContract.Button
import com.obvavo.beam.presentation.debug.DebugContract.Checkbox
import com.obvavo.beam.presentation.debug.DebugContract.Text
import com.obvavo.beam.presentation.debug.DebugContract.Title
import com.obvavo.beam.presentation.debug.DebugContract.Version
import com.obvavo.beam.presentation.login.LoginActivity
import com.obvavo.beam.repositories.SubscriptionRepository
import com.obvavo.beam.repositories.data.LocalSettingsRepository
import com.obvavo.beam.repositories.database.UserSettingsRepository
import com.obvavo.beam.repositories.login.AuthStateRepository
import com.obvavo.beam.repositories.login.AuthenticationRepository
import com.obvavo.beam.repositories.notifications.NotificationsRepository
import com.google.firebase.iid.FirebaseInstanceId
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.rxkotlin.Singles

class DebugPresenter(
        private val subscriptionRepository: SubscriptionRepository,
        private val authStateRepository: AuthStateRepository,
        private val localSettingsRepository: LocalSettingsRepository,
        private val userSettingsRepository: UserSettingsRepository,
        private val notificationsRepository: NotificationsRepository,
        private val authenticationRepository: AuthenticationRepository,
        private val clipboardManager: ClipboardManager
) : BasePresenter<DebugContract.View>(), DebugContract.Presenter {

    /**
     * Each constant is both the visible label of an item and the key the click and change handlers
     * match on, so changing a string changes both at once; titles use literals and are never
     * dispatched.
     */
    companion object {
        const val LOGOUT = "Logout"
        const val DEBUG_ANALYTICS = "Debug Analytics"
        const val DEBUG_NOTIFICATIONS = "Debug notifications"
        const val SKIP_FACEBOOK_DIALOG = "Skip open Facebook dialog"
        const val SKIP_INSTAGRAM_DIALOG = "Skip open Instagram dialog"
        const val ETSY_FAKE_SHOP = "Etsy fake shop"
        const val IS_TUTORIAL_FINISHED = "Tutorial finished"
        const val PREMIUM_USER = "Premium user"
        const val AUTOFUNNELS = "Autofunnels"
        const val CLEAR_BUSINESS_TYPE = "Clear BusinessType"
        const val GET_USER_ID = "Get UserID"
        const val GET_TOKEN_ID = "Get TokenID"
        const val GET_INSTANCE_ID_TOKEN_ID = "Get FirebaseInstanceId"
    }

    override fun bind(extras: Bundle?, savedInstanceState: Bundle?) {
        view.finish()

        // Singles.zip emits once, only after all three sources succeed; if any fails, the error
        // consumer gets it and no list is shown. The tutorial flag is an observable stream, so
        // firstOrError takes its first value and errors if the stream completes without one.
        val subscriptionState = Singles.zip(
            subscriptionRepository.isPremiumUser(),
            subscriptionRepository.hasAutofunnels(), userSettingsRepository.observeIsTutorialFinished().firstOrError()
        ) { premium, hasAutofunnels, tutorialFinished ->
            SubscriptionStateAndTutorial(
                isPremium = premium,
                hasAutofunnels = hasAutofunnels,
                isTutorialFinished = tutorialFinished
            )
        }

        register(
            subscriptionState.subscribe(Consumer<SubscriptionStateAndTutorial> { subscriptionStateAndTutorial ->
                val items = mutableListOf<Item>()
                items.add(Button(LOGOUT))
                // These five checkbox states are read synchronously from local settings at build
                // time, while the next three come from the zipped result.
                items.add(Checkbox(DEBUG_ANALYTICS, localSettingsRepository.debugAnalytics))
                items.add(Checkbox(DEBUG_NOTIFICATIONS, localSettingsRepository.debugNotifications))
                items.add(Checkbox(SKIP_FACEBOOK_DIALOG, localSettingsRepository.skipOpenFacebookDialog))
                items.add(Checkbox(SKIP_INSTAGRAM_DIALOG, localSettingsRepository.skipOpenInstagramDialog))
                items.add(Checkbox(ETSY_FAKE_SHOP, localSettingsRepository.etsyFakeShop))
                items.add(Checkbox(IS_TUTORIAL_FINISHED, subscriptionStateAndTutorial.isTutorialFinished))
                items.add(Checkbox(PREMIUM_USER, subscriptionStateAndTutorial.isPremium))

              items.add(Checkbox(AUTOFUNNELS, subscriptionStateAndTutorial.hasAutofunnels))
              items.add(Button(CLEAR_BUSINESS_TYPE))

                items.add(Title("User ID"))
                items.add(Text(authStateRepository.uid))
                items.add(Button(GET_USER_ID))

                items.add(Title("Token ID"))
                items.add(Button(GET_TOKEN_ID))

                items.add(Title("Firebase Instance ID Token ID"))
                items.add(Button(GET_INSTANCE_ID_TOKEN_ID))

                items.add(Title("AskForNotifications displayed: ${notificationsRepository.askForNotificationsDisplayCount}"))

                items.add(Title("Version"))
                items.add(Version(1))

                view.setData(items)
            }, FunctionConsumer(view::handleErrorAndShowToast)),
            this
        )
    }

    override fun buttonClick(text: String) {
        // Any text without a branch is ignored, since the when has no else.
        when (text) {
            LOGOUT -> {
                authenticationRepository.logout()
                view.startActivity(LoginActivity::class.java) {
                    // Clearing the task removes the existing back stack, so after logout Back
                    // cannot return to this screen or others behind it.
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                }
            }
            GET_USER_ID -> copyUserIdToClipboard()
            GET_TOKEN_ID -> copyIdToken()
            GET_INSTANCE_ID_TOKEN_ID -> copyInstanceIdToken()
            CLEAR_BUSINESS_TYPE -> resetBusinessType()
        }
    }

    /**
     * Marks the business-type prompt as not yet displayed locally and clears the stored business
     * type id by passing null.
     */
    private fun resetBusinessType() {
        localSettingsRepository.askBusinessTypeDisplayed = false
        userSettingsRepository.updateBusinessTypeId(null)
    }

    private fun copyUserIdToClipboard() {
        val clipData = ClipData.newPlainText("TokenID", authStateRepository.uid)
        clipboardManager.setPrimaryClip(clipData)
        Toast.makeText(view.activity, "UserId copied to clipboard", Toast.LENGTH_SHORT).show()

    }

    private fun copyInstanceIdToken() {
        // Only a success listener is attached, so on failure nothing is copied and no toast
        // appears.
        FirebaseInstanceId.getInstance().instanceId.addOnSuccessListener { result ->
            clipboardManager.setPrimaryClip(ClipData.newPlainText("TokenID", result.token))
            Toast.makeText(view.activity, "Token copied to clipboard", Toast.LENGTH_SHORT).show()
        }
    }

    private fun copyIdToken() {
        // With no signed-in user the chain stops at the first let and nothing happens; otherwise
        // the token Single is requested with false as the refresh flag and its result is copied
        // when it arrives.
        authStateRepository.user?.let { user -> RxFirebaseUser.getIdToken(user, false) }?.let { idTokenRxJavaSingle ->
            register(
                idTokenRxJavaSingle.subscribe(
                    Consumer<String> { idToken ->
                        clipboardManager.setPrimaryClip(ClipData.newPlainText("TokenID", idToken))
                        Toast.makeText(view.activity, "Token copied to clipboard", Toast.LENGTH_SHORT).show()
                    },
                    FunctionConsumer(view::handleErrorAndShowToast)),
                this
            )
        }
    }

    override fun checkboxChanged(text: String, checked: Boolean) {

        when (text) {
            // Premium and autofunnels go through the subscription repository, the next five write
            // local settings directly, and the tutorial flag needs an async call.
            PREMIUM_USER -> subscriptionRepository.markUserAs(checked)

            AUTOFUNNELS -> subscriptionRepository.markHasAutofunnels(checked)
            DEBUG_ANALYTICS -> localSettingsRepository.debugAnalytics = checked
            DEBUG_NOTIFICATIONS -> localSettingsRepository.debugNotifications = checked
            SKIP_FACEBOOK_DIALOG -> localSettingsRepository.skipOpenFacebookDialog = checked
            SKIP_INSTAGRAM_DIALOG -> localSettingsRepository.skipOpenInstagramDialog = checked
            ETSY_FAKE_SHOP -> localSettingsRepository.etsyFakeShop = checked
            IS_TUTORIAL_FINISHED -> updateTutorialFinished(checked)
        }
    }

    private fun updateTutorialFinished(check: Boolean) {
        // Picks the set or clear Completable by the new checkbox state; success needs no action,
        // while a failure is shown as an alert rather than a toast.
        val action = if (check) userSettingsRepository.setTutorialFinished() else userSettingsRepository.clearTutorialFinished()
        register(action.subscribe(Action { }, FunctionConsumer(view::handleErrorAndShowAlert)), this)
    }
}
