/*
 * Wraps Firebase short dynamic link building as an RxJava Single, so the link request starts only
 * when the Single is subscribed.
 */
package com.obvavo.beam.extensions

import com.google.firebase.dynamiclinks.DynamicLink
import com.google.firebase.dynamiclinks.ShortDynamicLink

import io.reactivex.Single

fun DynamicLink.Builder.rxBuildShortDynamicLink(): Single<ShortDynamicLink> {
    return Single.create { emitter ->
        buildShortDynamicLink()
            .addOnCompleteListener(DynamicLinkCompleteListener(emitter))
    }
}
