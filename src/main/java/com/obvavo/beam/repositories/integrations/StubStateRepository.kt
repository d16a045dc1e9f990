/*
 * A StateRepository that does nothing, for integration types without their own handler: init and
 * disconnect have no effect, and checkState always reports true, so these integrations are never
 * disconnected.
 */
package com.obvavo.beam.repositories.integrations

import com.obvavo.beam.models.database.SocialIntegration
import io.reactivex.Completable
import io.reactivex.Single

class StubStateRepository : StateRepository {

   override fun init(socialIntegration: SocialIntegration) {
   }

   override fun disconnect(key: String): Completable {
      return Completable.complete()
   }

   override fun checkState(socialIntegration: SocialIntegration): Single<Boolean> {
      return Single.just(true)
   }
}
