/*
 * Reads the beamDescriptionEnabled snapshot as a Boolean via getBooleanValue, for the one-shot
 * read in isUserPersonalizedDescriptionEnabled.
 */
package com.obvavo.beam.repositories.database

import com.obvavo.beam.extensions.getBooleanValue
import com.google.firebase.database.DataSnapshot
import io.reactivex.functions.Function

internal object DescriptionEnabledMapper : Function<DataSnapshot, Boolean> {

    override fun apply(it: DataSnapshot): Boolean {
        return it.getBooleanValue()
    }

}
