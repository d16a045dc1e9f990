/*
 * Adds connecting and logging out to the StateRepository contract used by the social integration
 * repositories.
 */
package com.obvavo.beam.repositories.integrations

import android.app.Activity
import io.reactivex.Completable

interface IntegrationRepository : StateRepository {
    fun connect(activity: Activity): Completable
    fun logOut()
}
