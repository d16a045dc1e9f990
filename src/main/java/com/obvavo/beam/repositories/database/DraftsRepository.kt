/*
 * Saves and lists a user's animation drafts under users/<uid>/drafts in Firebase Realtime
 * Database. Saving uploads each asset, serializes the animation with the uploaded assets, uploads
 * that JSON and only then writes the Draft record pointing at it. Listing streams drafts newest
 * first.
 */
package com.obvavo.beam.repositories.database

import com.pritenor.rxfirebase2.database.RxFirebaseDatabase
import com.obvavo.beam.extensions.childrenOfHasKeyType
import com.obvavo.beam.extensions.rxSerializeAnimation
import com.obvavo.beam.models.database.Draft
import com.obvavo.beam.repositories.login.AuthStateRepository
import com.obvavo.bodymovin.LottieAnimationParser
import com.obvavo.bodymovin.models.Animation
import com.google.firebase.database.FirebaseDatabase
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

class DraftsRepository(
    private val assetsRepository: AssetsRepository,
    private val animationParser: LottieAnimationParser,
    private val database: FirebaseDatabase,
    private val authStateRepository: AuthStateRepository
) {

    fun observeDrafts() =
        authStateRepository.observeOnlyForLoggedInUser {
            RxFirebaseDatabase.dataChanges(
                dbReference(it.uid)
                    .orderByChild("saveDate")
            )
                .childrenOfHasKeyType(Draft::class)
                .map { list ->
                    list.reversed()
                }
        }

    private fun dbReference(uid: String) =
        database.getReference("users/$uid/drafts/")

    fun removeDraft(draftKey: String): Completable {
        val reference = dbReference(authStateRepository.uid).child(draftKey)
        return RxFirebaseDatabase.removeValue(reference)
    }

    fun saveDraft(draft: Draft, animation: Animation): Completable {
        // push() only generates a unique key without writing anything, and the same key names both
        // the asset upload folder and the final draft record.
        val reference = dbReference(authStateRepository.uid).push()
        val key = reference.key!!
        return Observable.fromIterable(animation.assets)
            .flatMap { assetsRepository.uploadDraftAsset(key, it) }
            .toList()
            .map { animation.apply { assets = it } }
            .flatMap { animationParser.rxSerializeAnimation(it) }
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap { assetsRepository.uploadDraftJson(key, it) }
            .flatMapCompletable { beamFolderReference ->
                val draftReference = dbReference(authStateRepository.uid).child(key)
                // This write runs only after every upload succeeds. Any earlier failure ends the
                // Completable with an error, and no draft record is written.
                RxFirebaseDatabase.setValue(draftReference, draft.copy(jsonStorageRef = beamFolderReference.path + "/animation.json"))
            }
    }
}
