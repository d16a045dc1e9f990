/*
 * Maps the tutorialFinishedAt snapshot to true whenever the node exists, whatever value it stores.
 */
package com.obvavo.beam.repositories.database

import com.google.firebase.database.DataSnapshot
import io.reactivex.functions.Function

internal object TutorialExistsMapper : Function<DataSnapshot, Boolean> {

    override fun apply(it: DataSnapshot): Boolean {
        return it.exists()
    }

}
