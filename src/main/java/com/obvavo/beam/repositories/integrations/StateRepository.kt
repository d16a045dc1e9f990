/*
 * Defines what a per-type integration handler provides: setup for an integration, a validity check
 * as a Single, and disconnection by key.
 */
package com.obvavo.beam.repositories.integrations

import com.obvavo.beam.models.database.SocialIntegration
import io.reactivex.Completable
import io.reactivex.Single

interface StateRepository {

   fun init(socialIntegration: SocialIntegration)

   fun disconnect(key: String): Completable

   fun checkState(socialIntegration: SocialIntegration): Single<Boolean>
}
