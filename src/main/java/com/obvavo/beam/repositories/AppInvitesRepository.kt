/*
 * Builds an invite share flow: it asks Firebase Dynamic Links for a short link made from remote
 * config values, then wraps it in a chooser. The chooser offers plain-text sharing plus, when an
 * activity resolves it, a labeled app-invite target. It also reads an incoming dynamic link from
 * an intent and passes any failure to the error handler for logging. The Single from
 * createShareInviteIntent emits only after the short link is built, so a build error reaches the
 * subscriber instead of an intent.
 */
package com.obvavo.beam.repositories

import android.content.Context
import android.content.Intent
import android.content.pm.LabeledIntent
import android.net.Uri
import com.obvavo.beam.R
import com.obvavo.beam.extensions.rxBuildShortDynamicLink
import com.google.android.gms.appinvite.AppInviteInvitation
import com.google.android.gms.tasks.Task
import com.google.firebase.dynamiclinks.DynamicLink
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import com.google.firebase.dynamiclinks.PendingDynamicLinkData
import com.google.firebase.dynamiclinks.ShortDynamicLink
import io.reactivex.Single

class AppInvitesRepository(
        private val firebaseDynamicLinks: FirebaseDynamicLinks,
        private val firebaseConfigRepository: FirebaseConfigRepository,
        private val errorHandlerRepository: ErrorHandlerRepository,
        private val context: Context
) {

    fun createShareInviteIntent(): Single<Intent> = createAppInviteLink().map(::prepareShareIntent)

    /**
     * The link target, domain prefix and iOS bundle id all come from FirebaseConfigRepository; the
     * Android parameters keep the builder defaults.
     */
    private fun createAppInviteLink(): Single<ShortDynamicLink> {
        val linkBuilder = firebaseDynamicLinks.createDynamicLink()
                .setLink(Uri.parse(firebaseConfigRepository.appInviteUrl))
                .setDomainUriPrefix(firebaseConfigRepository.appInviteDomain)
                .setAndroidParameters(DynamicLink.AndroidParameters.Builder().build())
                .setIosParameters(DynamicLink.IosParameters.Builder(firebaseConfigRepository.iosBundleID).build())
        return linkBuilder.rxBuildShortDynamicLink()
    }

    private fun prepareShareIntent(shortLink: ShortDynamicLink): Intent {
        val sendIntent = Intent(Intent.ACTION_SEND)
        sendIntent.type = "text/plain"
        sendIntent.putExtra(
                Intent.EXTRA_TEXT,
                firebaseConfigRepository.appInviteMessage(shortLink.shortLink.toString())
        )

        // The invite message here gets an empty link argument; the short link goes in separately
        // as the deep link.
        val inviteIntent = AppInviteInvitation.IntentBuilder(context.getString(R.string.invite_friends))
                .setMessage(firebaseConfigRepository.appInviteMessage(""))
                .setDeepLink(shortLink.shortLink)
                .setOtherPlatformsTargetApplication(1, context.getString(R.string.iosClientId))
                .build()
        val inviteLabledIntent = getLabelIntent(inviteIntent, R.string.invite_friends, R.drawable.ic_ads_logo)

        val chooser = Intent(Intent.ACTION_CHOOSER)
        chooser.putExtra(Intent.EXTRA_TITLE, context.getString(R.string.invite_friends))
        chooser.putExtra(Intent.EXTRA_INTENT, sendIntent)
        // The labeled invite option, where an installed app takes it, is offered before the
        // regular ACTION_SEND targets in the chooser.
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, listOfNotNull(inviteLabledIntent).toTypedArray())
        return chooser
    }

    /**
     * Returns the Task itself so callers can attach their own success listeners; failures are only
     * logged, with no message shown to the user.
     */
    fun checkDynamicLink(intent: Intent): Task<PendingDynamicLinkData> = firebaseDynamicLinks.getDynamicLink(intent)
            .addOnFailureListener { errorHandlerRepository.handleErrorAndShowNothing(it) }

    /**
     * Copies a resolved intent into an explicit one for the chooser, carrying over the component,
     * data and extras but not the action. Returns null when no activity handles the intent;
     * listOfNotNull then drops it, leaving only the send targets.
     */
    private fun getLabelIntent(intent: Intent, nameResource: Int, drawable: Int): LabeledIntent? {
        val info = intent.resolveActivity(context.packageManager)
        return if (info != null) {
            val newIntent = Intent()
            newIntent.component = info
            newIntent.data = intent.data
            intent.extras?.let {
                newIntent.putExtras(it)
            }
            LabeledIntent(newIntent, context.packageName, context.getString(nameResource), drawable)
        } else null
    }

}
