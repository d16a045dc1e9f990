/*
 * Provides an Instagram integration with no SDK session. init and logOut do nothing, and connect
 * only stores a fixed Instagram record. checkState always reports the integration as connected,
 * and disconnect removes the record by key.
 */
package com.obvavo.beam.repositories.integrations

import android.app.Activity
import com.obvavo.beam.models.database.SocialIntegration
import com.obvavo.beam.models.local.SocialType
import com.obvavo.beam.repositories.database.IntegrationsRepository
import io.reactivex.Completable
import io.reactivex.Single

class InstagramRepository(
        private val integrationsRepository: IntegrationsRepository
) : IntegrationRepository {
    override fun init(socialIntegration: SocialIntegration) {}

    /**
     * The record is written when the returned Completable is subscribed, not when connect is
     * called.
     */
    override fun connect(activity: Activity) =
            Completable.fromAction {
                integrationsRepository.addIntegration(SocialIntegration(
                        typeString = SocialType.INSTAGRAM.name,
                        name = "Instagram",
                        id = "",
                        token = ""
                ))
            }

    override fun logOut() {}

    override fun disconnect(key: String) = integrationsRepository.disconnect(key)

    override fun checkState(socialIntegration: com.obvavo.beam.models.database.SocialIntegration) = Single.just(true)
}
