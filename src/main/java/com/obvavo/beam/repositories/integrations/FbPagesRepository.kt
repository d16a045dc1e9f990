/*
 * Finds the Facebook pages the current user manages that are not yet stored as integrations.
 * checkPermission asks for the page permissions first. pagesToAdd fetches the user's accounts,
 * pairs them with the stored integrations and lets PagesToAddMapper turn that pair into new
 * FB_PAGE integrations.
 */
package com.obvavo.beam.repositories.integrations

import android.app.Activity
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.login.LoginManager
import com.obvavo.beam.extensions.GraphRequestRx
import com.obvavo.beam.extensions.rxCheckPublishPermission
import com.obvavo.beam.models.database.SocialIntegration
import com.obvavo.beam.repositories.database.IntegrationsRepository
import io.reactivex.Completable
import io.reactivex.functions.BiFunction
import org.json.JSONArray

class FbPagesRepository(
        private val integrationsRepository: IntegrationsRepository,
        private val callbackManager: CallbackManager
) {
    fun checkPermission(activity: Activity): Completable =
            LoginManager
                    .getInstance()
                    .rxCheckPublishPermission(callbackManager, activity, "manage_pages", "publish_pages")

    /**
     * Each read builds a new Single that needs a current access token and gathers every remaining
     * page into one list.
     */
    val pagesToAdd
        get() =
            GraphRequestRx.request("/${AccessToken.getCurrentAccessToken()!!.userId}/accounts")
                    .map(DataArrayExtractor)
                    .zipWith(integrationsRepository.get().toObservable(), BiFunction { pages: JSONArray, accounts: List<SocialIntegration> -> Pair(pages, accounts) })
                    .flatMap(PagesToAddMapper)
                    .toList()!!

    fun disconnect(key: String) = integrationsRepository.disconnect(key)
}
