/*
 * Loads tutorial content from two database paths, short and extended, each pointing at the entry
 * for GlobalConfig.TUTORIAL_VERSION. Snapshots are decoded into Tutorial through getValueSafe. The
 * get methods read once without any login check. Only the short tutorial also has a continuous
 * observer, and that observer is gated on login.
 */
package com.obvavo.beam.repositories.database

import com.obvavo.beam.repositories.GlobalConfig
import com.pritenor.rxfirebase2.database.data
import com.pritenor.rxfirebase2.database.dataChanges
import com.obvavo.beam.extensions.getValueSafe
import com.obvavo.beam.models.database.Tutorial
import com.obvavo.beam.repositories.login.AuthStateRepository
import com.google.firebase.database.FirebaseDatabase
import io.reactivex.Observable
import io.reactivex.Single

class TutorialRepository(private val database: FirebaseDatabase,
                         private val authStateRepository: AuthStateRepository) {

    /**
     * Both tutorial paths point at entry TUTORIAL_VERSION under their category.
     */
    private fun dbShortReference() = database.getReference("tutorials/short/${GlobalConfig.TUTORIAL_VERSION}")

    private fun dbExtendedReference() = database.getReference("tutorials/extended/${GlobalConfig.TUTORIAL_VERSION}")

    /**
     * Changing TUTORIAL_VERSION moves every method here to a different entry at once.
     */
    fun getShortTutorial(): Single<Tutorial> {
        return dbShortReference()
                .data()
                .map { it.getValueSafe(Tutorial::class.java) }
    }

    fun getExtendedTutorial(): Single<Tutorial> {
        return dbExtendedReference()
                .data()
                .map { it.getValueSafe(Tutorial::class.java) }
    }

    //Waits for login state before observing the tutorial.
    fun observeShortTutorial(): Observable<Tutorial> {
        // The path does not depend on the user, so every logged-in user sees the same tutorial
        // data.
        return authStateRepository.observeOnlyForLoggedInUser {
            dbShortReference().dataChanges()
                    .map { it.getValueSafe(Tutorial::class.java) }
        }
    }
}
