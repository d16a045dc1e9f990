package com.obvavo.beam.repositories.database

import com.obvavo.beam.models.user.UserUsage
import com.google.firebase.database.DataSnapshot
import io.reactivex.functions.Function

/**
 * Deserializes the usage node into UserUsage, or returns a default-constructed UserUsage when the
 * node does not exist yet.
 */
internal object UserUsageMapper : Function<DataSnapshot, UserUsage> {

    override fun apply(it: DataSnapshot): UserUsage {
        return if (it.exists()) it.getValue(UserUsage::class.java)!! else UserUsage()
    }

}
