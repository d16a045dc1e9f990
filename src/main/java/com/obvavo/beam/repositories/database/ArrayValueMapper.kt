package com.obvavo.beam.repositories.database

import com.obvavo.beam.extensions.getArrayValue
import com.google.firebase.database.DataSnapshot
import io.reactivex.functions.Function

/**
 * Maps each snapshot to a list of strings through the getArrayValue extension.
 */
internal object ArrayValueMapper : Function<DataSnapshot, List<String>> {
    override fun apply(t: DataSnapshot): List<String> {
        return t.getArrayValue()
    }
}
