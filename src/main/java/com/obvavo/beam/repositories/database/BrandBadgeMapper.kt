/*
 * Maps a brand badge snapshot to a String through the getStringValue extension, for
 * observeDefaultBadge's stream.
 */
package com.obvavo.beam.repositories.database

import com.obvavo.beam.extensions.getStringValue
import com.google.firebase.database.DataSnapshot
import io.reactivex.functions.Function

internal object BrandBadgeMapper : Function<DataSnapshot, String> {

    override fun apply(it: DataSnapshot): String {
        return it.getStringValue()
    }

}
