/*
 * Stores and reads the signed-in user's published beams under the per-user database path
 * users/<uid>/published/. The observe methods wrap their queries in
 * authStateRepository.observeOnlyForLoggedInUser and map snapshots to PublishedBeam. The other
 * methods read authStateRepository.uid directly when they are called. Publishing first reserves a
 * push key, then uploads the assets and the serialized animation JSON under that key, and finally
 * writes the record with a server timestamp.
 */
package com.obvavo.beam.repositories.database

import com.pritenor.rxfirebase2.database.data
import com.pritenor.rxfirebase2.database.dataChanges
import com.obvavo.beam.extensions.childrenOfHasKeyType
import com.obvavo.beam.extensions.mapToHasKeyType
import com.obvavo.beam.extensions.rxSerializeAnimation
import com.obvavo.beam.models.database.PublishedBeam
import com.obvavo.beam.models.database.ShareItem
import com.obvavo.beam.repositories.login.AuthStateRepository
import com.obvavo.bodymovin.LottieAnimationParser
import com.obvavo.bodymovin.models.Animation
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ServerValue
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers

class PublishedBeamsRepository(private val database: FirebaseDatabase,
                               private val authStateRepository: AuthStateRepository,
                               private val assetsRepository: AssetsRepository,
                               private val animationParser: LottieAnimationParser) {

    private fun dbReference(uid: String) = database.getReference("users/$uid/published/")

    /**
     * Ordering by publishedAt and then limitToLast(1) gives a list of at most one item: the beam
     * with the largest publishedAt.
     */
    fun observeLastPublishedBeam(): Observable<List<PublishedBeam>> {
        return authStateRepository.observeOnlyForLoggedInUser { user ->
            dbReference(user.uid).orderByChild("publishedAt").limitToLast(1).dataChanges()
                    .childrenOfHasKeyType(PublishedBeam::class)
        }
    }

    /**
     * The database returns children in ascending publishedAt order, so asReversed yields a
     * newest-first view of the list.
     */
    fun observePublishedBeams(): Observable<List<PublishedBeam>> {
        return authStateRepository.observeOnlyForLoggedInUser { user ->
            dbReference(user.uid)
                    .orderByChild("publishedAt").dataChanges()
                    .childrenOfHasKeyType(PublishedBeam::class)
                    .map { it.asReversed() }
        }
    }

    /**
     * The removal is started and nothing is returned, so callers get no completion or error
     * signal.
     */
    fun removePublishedBeam(publishedBeamKey: String) {
        dbReference(uid = authStateRepository.uid)
                .child(publishedBeamKey).removeValue()
    }

    fun createPublishedBeam(publishedBeam: PublishedBeam, animation: Animation): Single<PublishedBeam> {
        // push() only generates a key locally. That one key names both the storage folder for the
        // uploads and the database child, so the files and the record share an identifier.
        val publishedKey = dbReference(authStateRepository.uid).push().key!!
        // flatMap lets the uploads run concurrently, so the collected list may not keep the input
        // order. The list then replaces the assets on the caller's own animation object.
        return Observable.fromIterable(animation.assets)
                .flatMap { assetsRepository.uploadPublishedAsset(publishedKey, it) }
                .toList()
                .map { modifiedAssets -> animation.also { it.assets = modifiedAssets } }
                .flatMap(animationParser::rxSerializeAnimation)
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap { assetsRepository.uploadPublishedJson(publishedKey, it) }
                .flatMap { jsonStorageReference ->
                    val modifiedPublishedBeam = publishedBeam.copy(
                            key = publishedKey,
                            jsonStorageRef = "${jsonStorageReference.path}/animation.json"
                    )

                    // Neither write is awaited. The Single emits the local copy right away, and
                    // that copy does not carry the server timestamp.
                    dbReference(authStateRepository.uid)
                            .child(publishedKey)
                            .also { reference ->
                                reference.setValue(modifiedPublishedBeam)
                                // This must run after setValue on the whole record, which would
                                // otherwise replace the timestamp child.
                                reference.child("publishedAt").setValue(ServerValue.TIMESTAMP)
                            }
                            .let { Single.just(modifiedPublishedBeam) }
                }
    }

    /**
     * The reference is captured with the uid at call time. The push is deferred until
     * subscription, and the record is read back once the action has issued its writes.
     */
    fun addShareItemToPublishedBeam(publishedBeam: PublishedBeam, shareItem: ShareItem): Single<PublishedBeam> {
        val reference = dbReference(authStateRepository.uid)
                .child(publishedBeam.key)

        return Completable.fromAction {
            reference.child("shareItems").push().also {
                it.setValue(shareItem)
                it.child("publishedAt").setValue(ServerValue.TIMESTAMP)
            }
        }.andThen(reference.data().map { it.mapToHasKeyType(PublishedBeam::class) })
    }

    /**
     * This is a one-shot read with no login gating, so it depends on authStateRepository.uid being
     * set.
     */
    fun getPublishedBeam(publishedBeamKey: String): Single<PublishedBeam> {
        return dbReference(authStateRepository.uid)
                .child(publishedBeamKey).data()
                .map { it.mapToHasKeyType(PublishedBeam::class) }
    }

    /**
     * The lambda ignores the user it is given and builds the path from authStateRepository.uid
     * instead.
     */
    fun observePublishedBeam(publishedBeamKey: String): Observable<PublishedBeam> {
        return authStateRepository.observeOnlyForLoggedInUser {
            dbReference(authStateRepository.uid)
                    .child(publishedBeamKey).dataChanges()
                    .map { it.mapToHasKeyType(PublishedBeam::class) }
        }
    }
}
