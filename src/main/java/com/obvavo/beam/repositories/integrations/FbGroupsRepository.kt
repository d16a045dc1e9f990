/*
 * Wraps Facebook Graph calls for group integrations: checking the group publish permission,
 * listing the user's groups not yet stored, and checking whether the app is installed in a group.
 * Listing and the installed check need a logged-in access token. The installed check signs its
 * request with an app token taken from remote config.
 */
package com.obvavo.beam.repositories.integrations

import android.app.Activity
import android.content.Context
import android.os.Bundle

import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.login.LoginManager
import com.obvavo.beam.R
import com.obvavo.beam.extensions.GraphRequestRx
import com.obvavo.beam.extensions.rxCheckPublishPermission
import com.obvavo.beam.models.database.SocialIntegration
import com.obvavo.beam.repositories.FirebaseConfigRepository
import com.obvavo.beam.repositories.database.IntegrationsRepository

import io.reactivex.Single
import io.reactivex.functions.BiFunction

import org.json.JSONArray

class FbGroupsRepository(private val context: Context, private val integrationsRepository: IntegrationsRepository,
                         private val callbackManager: CallbackManager,
                         private val configRepository: FirebaseConfigRepository) {
    fun checkPermission(activity: Activity)
            = LoginManager.getInstance().rxCheckPublishPermission(callbackManager, activity, "publish_to_groups")

    fun getGroupsToAdd(): Single<List<SocialIntegration>> {
        val userId = AccessToken.getCurrentAccessToken()!!.userId
        val parameters = Bundle().apply {
            putString("fields", "id, name, cover, administrator")
        }

        // Zip pairs the first Graph response with the stored integrations. The flat mapper then
        // emits each group that is not stored yet, and toList gathers them into one list.
        return GraphRequestRx.request("/$userId/groups", parameters)
                .map(DataArrayMapper)
                .zipWith(integrationsRepository.get().toObservable(),
                        BiFunction<JSONArray, List<SocialIntegration>, Pair<JSONArray, List<SocialIntegration>>>
                        { array, list -> Pair(array, list) })
                .flatMap(GroupIntegrationsFlatMapper)
                .toList()
    }

    fun checkBeamAddedToGroupSettings(groupId: String): Single<Boolean> {
        val applicationId = context.getString(R.string.facebook_app_id)
        val parameters = Bundle().apply { putString("group_id", groupId) }

        // The group_id filter narrows the result to one group, so a non-empty data array means
        // installed, and firstOrError fails if nothing is emitted.
        return GraphRequestRx.request("/$applicationId/app_installed_groups/", parameters, accessToken = getApplicationAccessToken())
                .map(HasGroupsMapper)
                .firstOrError()
    }

    /**
     * Combines the config app token, the app id and the current user's id, leaving the other
     * fields null, and throws if no user is logged in.
     */
    private fun getApplicationAccessToken() =
            AccessToken(configRepository.facebookBeamAppToken, context.getString(R.string.facebook_app_id),
                    AccessToken.getCurrentAccessToken()!!.userId, null, null,
                    null, null, null, null, null)

    fun disconnect(key: String) = integrationsRepository.disconnect(key)
}
