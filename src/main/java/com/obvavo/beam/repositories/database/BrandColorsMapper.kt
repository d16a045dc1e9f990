/*
 * Turns the brandColors snapshot into a list of strings through the getArrayValue extension, for
 * observeBrandColors.
 */
package com.obvavo.beam.repositories.database

import com.obvavo.beam.extensions.getArrayValue
import com.google.firebase.database.DataSnapshot
import io.reactivex.functions.Function

internal object BrandColorsMapper : Function<DataSnapshot, List<String>> {

    override fun apply(it: DataSnapshot): List<String> {
        return it.getArrayValue()
    }

}
