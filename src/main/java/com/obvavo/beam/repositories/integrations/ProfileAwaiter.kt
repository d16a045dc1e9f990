/*
 * Starts a new ProfileChangeTracker for each subscription, so the Single completes on the next
 * profile change.
 */
package com.obvavo.beam.repositories.integrations

import com.facebook.Profile
import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe

internal object ProfileAwaiter : SingleOnSubscribe<Profile> {
    override fun subscribe(emitter: SingleEmitter<Profile>) {
        ProfileChangeTracker(emitter).startTracking()
    }
}
