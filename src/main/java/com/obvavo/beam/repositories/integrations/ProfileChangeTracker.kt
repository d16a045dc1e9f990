package com.obvavo.beam.repositories.integrations

import com.facebook.Profile
import com.facebook.ProfileTracker
import io.reactivex.SingleEmitter

class ProfileChangeTracker(
        private val emitter: SingleEmitter<Profile>
) : ProfileTracker() {
    /**
     * Stops after the first change, so each tracker emits once. A null new profile errors the Single.
     */
    override fun onCurrentProfileChanged(oldProfile: Profile?, currentProfile: Profile?) {
        stopTracking()
        if (currentProfile == null) emitter.onError(NullPointerException("Current profile is null"))
        else emitter.onSuccess(currentProfile)
    }
}
