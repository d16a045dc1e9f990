/*
 * Pairs the access token from getAccessToken with the photo Bundle captured at construction, so
 * PhotoUploader receives both in one value.
 */
package com.obvavo.beam.repositories.share

import android.os.Bundle
import com.facebook.AccessToken

class PhotoTokenPairMapper(private val bundle: Bundle) : io.reactivex.functions.Function<AccessToken, Pair<AccessToken, Bundle>> {
    override fun apply(token: AccessToken): Pair<AccessToken, Bundle> {
        return Pair(token, bundle)
    }
}
