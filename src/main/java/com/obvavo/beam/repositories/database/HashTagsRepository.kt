/*
 * Streams the hashTags node of Firebase Realtime Database to logged-in users as HashTag lists,
 * filtered by childrenOfActivableType's default.
 */
package com.obvavo.beam.repositories.database

import com.pritenor.rxfirebase2.database.RxFirebaseDatabase
import com.obvavo.beam.extensions.childrenOfActivableType
import com.obvavo.beam.models.database.HashTag
import com.obvavo.beam.repositories.login.AuthStateRepository
import com.google.firebase.database.FirebaseDatabase
import io.reactivex.Observable

class HashTagsRepository(
    private val database: FirebaseDatabase,
    private val authStateRepository: AuthStateRepository
) {
    private fun hashTagsDatabaseReference() = database.getReference("hashTags")

    fun observeHashTags(): Observable<List<HashTag>> {
        return authStateRepository.observeOnlyForLoggedInUser {
            // No take limit is applied, so each change to hashTags emits a fresh list for as long
            // as the subscription lasts.
            RxFirebaseDatabase.dataChanges(hashTagsDatabaseReference())
                .childrenOfActivableType(HashTag::class)
        }
    }
}
