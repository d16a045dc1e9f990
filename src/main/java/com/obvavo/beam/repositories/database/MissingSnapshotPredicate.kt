/*
 * Passes a snapshot only when it does not exist; uploadTutorialStateToRemote filters its remote
 * read on it.
 */
package com.obvavo.beam.repositories.database

import com.google.firebase.database.DataSnapshot
import io.reactivex.functions.Predicate

internal object MissingSnapshotPredicate : Predicate<DataSnapshot> {

    override fun test(it: DataSnapshot): Boolean {
        return !it.exists()
    }

}
