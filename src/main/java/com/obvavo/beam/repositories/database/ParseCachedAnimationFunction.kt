/*
 * Parses the bytes from whichever source won the race, and on failure clears the cached copies for
 * that path before the error reaches the subscriber.
 */
package com.obvavo.beam.repositories.database

import com.obvavo.bodymovin.models.Animation
import io.reactivex.SingleSource
import io.reactivex.functions.Function

@Suppress("UNCHECKED_CAST")
internal class ParseCachedAnimationFunction(
    val repository: AssetsRepository,
    val jsonStorageReference: String
) : Function<ByteArray, SingleSource<out Animation>> {
    override fun apply(bytes: ByteArray): SingleSource<out Animation> =
        repository.loadAnimation(bytes)
            .doOnError(ClearCacheOnErrorConsumer(this))
}
