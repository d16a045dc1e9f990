/*
 * Supplies the stand-alone UserProperties() value that AnalyticsRepository passes to
 * observeOnlyForLoggedInUser.
 */
package com.obvavo.beam.repositories

import io.reactivex.Observable

internal object DefaultUserPropertiesProvider : () -> Observable<UserProperties> {
    override fun invoke() = Observable.just(UserProperties())
}
