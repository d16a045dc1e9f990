/*
 * Uploads beam image assets and animation JSON to Firebase Storage under per-user drafts or
 * published folders, and loads animations back from the memory cache, the disk cache or a
 * download. Uploads resolve the folder from the current uid, put the file or bytes, then map the
 * result to an asset carrying its download URL or to the beam's folder reference. Loading races
 * the three sources, parses whichever emits first, cleans layer names, and clears both caches if
 * parsing fails. The small Function and Consumer classes in this package carry each step and reach
 * back into this repository's cache and storage.
 */
package com.obvavo.beam.repositories.database

import android.net.Uri
import com.obvavo.beam.extensions.rxDeserializeAnimation
import com.obvavo.beam.extensions.rxPutFile
import com.obvavo.beam.extensions.rxPutStream
import com.obvavo.beam.models.database.Beam
import com.obvavo.beam.repositories.login.AuthStateRepository
import com.obvavo.bodymovin.LottieAnimationParser
import com.obvavo.bodymovin.models.Animation
import com.obvavo.bodymovin.models.assets.Asset
import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.StorageMetadata
import com.google.firebase.storage.StorageReference
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.ByteArrayInputStream
import java.io.File

class AssetsRepository(
    internal val assetsCache: AssetsCache,
    private val animationParser: LottieAnimationParser,
    internal val storage: FirebaseStorage,
    private val authStateRepository: AuthStateRepository
) {

    /**
     * The layout is users/<uid>/drafts, with beamKey and the file name appended below it by the
     * callers.
     */
    private fun draftsFolderReference(uid: String): StorageReference =
        storage.getReference("users/$uid/drafts")

    private fun publishedFolderReference(uid: String): StorageReference =
        storage.getReference("users/$uid/published")

    /**
     * Reads the uid at call time, so whichever user is signed in then decides the folder.
     */
    fun uploadDraftAsset(beamKey: String, asset: Asset): Observable<Asset> =
        uploadAsset(beamKey, asset, draftsFolderReference(authStateRepository.uid))

    fun uploadPublishedAsset(beamKey: String, asset: Asset): Observable<Asset> =
        uploadAsset(beamKey, asset, publishedFolderReference(authStateRepository.uid))

    private fun uploadAsset(beamKey: String, asset: Asset, folderReference: StorageReference): Observable<Asset> {
        // "https:/" also matches paths saved while AssetWithLocalUriFunction let File collapse
        // "//". Such assets were already uploaded and pass through unchanged.
        return if (asset.imagePath.startsWith("https:/", true)) {
            Observable.just(asset)
        } else {
            uploadAssetToStorage(beamKey, asset, folderReference)
        }
    }

    private fun uploadAssetToStorage(
        beamKey: String,
        asset: Asset,
        folderReference: StorageReference
    ): Observable<Asset> {
        // Stored at <folder>/<beamKey>/<imageName>.
        val fileReference = folderReference.child(beamKey).child(asset.imageName)
        // Path and name are joined directly, so imagePath needs its trailing separator, which
        // AssetWithLocalUriFunction keeps.
        val localUri = Uri.parse(asset.imagePath + asset.imageName)
        // After the upload, the download URL replaces the local path in the returned copy of the
        // asset.
        return fileReference.rxPutFile(localUri, storageMetadata)
            .flatMap(FetchDownloadUrlFunction)
            .map(AssetWithLocalUriFunction(asset))
    }

    fun uploadDraftJson(beamKey: String, json: String): Single<StorageReference> {
        return uploadJson(beamKey, json, draftsFolderReference(authStateRepository.uid))
    }

    fun uploadPublishedJson(beamKey: String, json: String): Single<StorageReference> {
        return uploadJson(beamKey, json, publishedFolderReference(authStateRepository.uid))
    }

    private fun uploadJson(
        beamKey: String,
        json: String,
        folderReference: StorageReference
    ): Single<StorageReference> {
        // The JSON always goes to <folder>/<beamKey>/animation.json.
        val jsonReference = folderReference.child(beamKey).child(ANIMATION_JSON_FILE_NAME)
        return jsonReference.rxPutStream(
            ByteArrayInputStream(json.toByteArray()),
            storageMetadata
        ).map { folderReference.child(beamKey) }.firstOrError()
    }

    fun loadAnimationFromStorage(jsonStorageReference: String): Single<Animation> {
        // amb follows whichever source signals first; since cache misses never signal, a miss on
        // both caches falls through to the download.
        return Single.amb(
            listOf(
                assetsCache.getJsonFromMemoryCache(jsonStorageReference),
                assetsCache.getFileFromDiskCache(jsonStorageReference),
                getFileFromFirebaseStorage(jsonStorageReference)
            )
        )
            .flatMap(ParseCachedAnimationFunction(this, jsonStorageReference))
            .subscribeOn(Schedulers.io())
    }

    /**
     * Layer-name cleanup mutates the parsed animation before any subscriber sees it.
     */
    internal fun loadAnimation(bytes: ByteArray): Single<Animation> {
        return animationParser.rxDeserializeAnimation(bytes)
            .doOnSuccess(NormalizeLayerNamesConsumer)
    }

    /**
     * Succeeds with true when any null layer is a slide; the result is delivered on the main
     * thread.
     */
    fun getIsSlideShow(beam: Beam): Single<Boolean> {
        return Single.just(beam)
            .flatMap { loadAnimationFromStorage(it.jsonStorageRef) }
            .map(HasSlideLayerFunction)
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * The destination file already exists, empty, before the download starts, which is why disk
     * lookups ignore zero-length files.
     */
    private fun getFileFromFirebaseStorage(jsonStorageReference: String): Single<ByteArray> {
        return Single.create<File> {
            it.onSuccess(assetsCache.getFileForStorageReference(jsonStorageReference))
        }.flatMap(DownloadFileFunction(this, jsonStorageReference))
    }

}

/**
 * Matches every character other than ASCII letters, digits and underscore.
 */
internal val nonAlphaNumericRegex = Regex("[^A-Za-z0-9_]")

const val ANIMATION_JSON_FILE_NAME = "animation.json"
