/*
 * On a parse error, drops the memory and disk cache entries for that path, so the next load
 * downloads again.
 */
package com.obvavo.beam.repositories.database

import io.reactivex.functions.Consumer

internal class ClearCacheOnErrorConsumer(private val parser: ParseCachedAnimationFunction) :
    Consumer<Throwable> {

    override fun accept(throwable: Throwable) {
        parser.repository.assetsCache.clearCache(parser.jsonStorageReference)
    }
}
