/*
 * Converts the beamDescription snapshot to a String via getStringValue;
 * observeUserPersonalizedDescription maps each change through it.
 */
package com.obvavo.beam.repositories.database

import com.obvavo.beam.extensions.getStringValue
import com.google.firebase.database.DataSnapshot
import io.reactivex.functions.Function

internal object PersonalizedDescriptionMapper : Function<DataSnapshot, String> {

    override fun apply(it: DataSnapshot): String {
        return it.getStringValue()
    }

}
