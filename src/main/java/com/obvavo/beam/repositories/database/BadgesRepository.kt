/*
 * Manages badge images for the signed-in user. Each badge is kept as a database record and as a
 * storage file, both under the same generated key. Picking from the gallery crops the image,
 * uploads it, resolves its download URL and then writes that URL into the record. Removal deletes
 * the record and then the file. Premium status decides whether the user's saved default or a
 * shared default badge is emitted; the shared badge's storage URL is cached in local settings.
 */
package com.obvavo.beam.repositories.database

import android.app.Activity
import android.graphics.Bitmap
import android.net.Uri

import androidx.core.content.ContextCompat

import com.obvavo.beam.repositories.GlobalConfig
import com.obvavo.beam.repositories.SHORT_TIMEOUT
import com.pritenor.rxfirebase2.database.RxFirebaseDatabase
import com.obvavo.beam.R
import com.obvavo.beam.extensions.childrenOfHasKeyType
import com.obvavo.beam.extensions.getValueSafe
import com.obvavo.beam.extensions.rxDelete
import com.obvavo.beam.extensions.rxGetDownloadUrl
import com.obvavo.beam.extensions.rxPutFile
import com.obvavo.beam.models.database.Badge
import com.obvavo.beam.models.database.DefaultBadge
import com.obvavo.beam.models.database.NoBadge
import com.obvavo.beam.models.database.UserBadge
import com.obvavo.beam.repositories.SubscriptionRepository
import com.obvavo.beam.repositories.data.LocalSettingsRepository
import com.obvavo.beam.repositories.login.AuthStateRepository
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.storage.FirebaseStorage
import com.miguelbcr.ui.rx_paparazzo2.RxPaparazzo
import com.miguelbcr.ui.rx_paparazzo2.entities.Options

import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

class BadgesRepository(private val authStateRepository: AuthStateRepository,
                       internal val storage: FirebaseStorage,
                       internal val localSettingsRepository: LocalSettingsRepository,
                       private val database: FirebaseDatabase,
                       private val userSettingsRepository: UserSettingsRepository,
                       private val subscriptionRepository: SubscriptionRepository) {
    /**
     * Database and storage paths share the uid and badge key, so removeUserBadge can address both
     * copies of a badge with one key.
     */
    private fun userBadgesDbReference(uid: String) = database.getReference("users/$uid/badges/")

    private fun userBadgesStorageReference(uid: String) = storage.getReference("users/$uid/badges")

    /**
     * Changing GlobalConfig.BADGE_VERSION points every caller at a different default badge node.
     */
    private fun defaultBadgeDbReference() = database.getReference("badges/${GlobalConfig.BADGE_VERSION}/")

    fun observeBadges(): Observable<List<UserBadge>> {
        // Re-emits the full list on each change under the user's badges node, with children
        // converted to UserBadge by childrenOfHasKeyType.
        return authStateRepository
                .observeOnlyForLoggedInUser { user ->
                    RxFirebaseDatabase.dataChanges(userBadgesDbReference(user.uid))
                            .childrenOfHasKeyType(UserBadge::class)
                }
    }

    fun observeDefaultUserBadge(): Observable<Badge> {
        // switchMap drops the previous inner stream whenever premium status flips. Non-premium
        // users get the shared default, fetched with the cache bypassed. For premium users an
        // empty saved URL becomes NoBadge rather than a UserBadge with no URL.
        return subscriptionRepository.observePremiumUser()
                .switchMap { if (!it) getDefaultBadgeUrl(true).toObservable()
                else userSettingsRepository.observeDefaultBadge()
                        .map { if (it.isEmpty()) NoBadge() as Badge else UserBadge(downloadUrl = it) } }
    }

    /**
     * Results whose code is not RESULT_OK, such as a cancelled pick, are filtered out, so nothing
     * is emitted or uploaded for them.
     */
    fun openGalleryAndChooseBadge(activity: Activity): Observable<Uri> =
            RxPaparazzo.single(activity).crop(getOptions(activity)).useInternalStorage().usingGallery()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .filter { it.resultCode() == Activity.RESULT_OK }
                    .map { Uri.fromFile(it.data().file) }
                    .flatMap { uploadBadge(it) }

    private fun uploadBadge(badgeUri: Uri): Observable<Uri> {
        // push() only generates the key; the record first appears when downloadUrl is written at
        // the end.
        val badgeRef = userBadgesDbReference(authStateRepository.uid).push()
        // The generated database key is also used as the storage file name
        val badgeId = badgeRef.key!!
        val storageRef = userBadgesStorageReference(authStateRepository.uid).child(badgeId)

        // Upload, URL lookup and database write run strictly in order, so a failure at any step
        // skips the write. The emitted value is the download URL.
        return storageRef.rxPutFile(badgeUri, storageMetadata)
                .flatMap { it.storage.rxGetDownloadUrl() }
                .flatMap {
                    RxFirebaseDatabase.setValue(
                            userBadgesDbReference(authStateRepository.uid).child(badgeId).child("downloadUrl"),
                            it.toString())
                            .toSingleDefault(it).toObservable()
                }
    }

    fun removeUserBadge(badgeKey: String): Completable {
        val removeBadgeDb = RxFirebaseDatabase.removeValue(
                userBadgesDbReference(authStateRepository.uid)
                        .child(badgeKey))

        val localDelete = userBadgesStorageReference(authStateRepository.uid)
                .child(badgeKey)
                .rxDelete()

        // The storage delete starts only after the database removal completes, so a failed removal
        // leaves the file in place. The timeout spans both steps.
        return removeBadgeDb
                .andThen(localDelete)
                .timeout(SHORT_TIMEOUT, TimeUnit.SECONDS, AndroidSchedulers.mainThread())

    }

    fun getDefaultBadgeUrl(ignoreCache: Boolean = false): Single<DefaultBadge> {
        // The default record is always read from the database; the cache only spares the storage
        // URL lookup.
        return RxFirebaseDatabase.data(defaultBadgeDbReference())
                .map { it.getValueSafe(DefaultBadge::class.java) }
                .flatMap {
                    // A cached URL is used only when ignoreCache is false and the URL is
                    // non-empty. Otherwise the URL is resolved from fileRef and stored, so a true
                    // call also refreshes the cache for later calls.
                    if (!ignoreCache && localSettingsRepository.badgeUrl.isNotEmpty()) {
                        it.downloadUrl = localSettingsRepository.badgeUrl
                        Single.just(it)
                    } else {
                        val storageRef = storage.getReference(it.fileRef)

                        storageRef
                                .rxGetDownloadUrl()
                                .firstOrError()
                                .doOnSuccess { uri -> localSettingsRepository.badgeUrl = uri.toString() }
                                .map { uri ->
                                    it.downloadUrl = uri.toString()
                                    it
                                }

                    }
                }
    }

    private fun getOptions(activity: Activity): Options {
        val options = Options()
        // Crops square, at most 200 by 200 pixels, saved as PNG; the colors only style the crop
        // screen.
        options.withAspectRatio(1f, 1f)
        options.withMaxResultSize(200, 200)
        val colorPrimary = ContextCompat.getColor(activity, R.color.colorPrimaryDark)
        val lightSlateGrayColor = ContextCompat.getColor(activity, R.color.lightSlateGray)
        val colorAccent = ContextCompat.getColor(activity, R.color.colorAccent)
        options.setCompressionFormat(Bitmap.CompressFormat.PNG)
        options.setToolbarColor(colorPrimary)
        options.setStatusBarColor(colorPrimary)
        options.setToolbarWidgetColor(lightSlateGrayColor)
        options.setActiveWidgetColor(colorAccent)
        return options
    }
}
