/*
 * Stores JSON-serialized objects and scratch image files under the app's cache directory. Reads,
 * writes and deletes are exposed as RxJava streams that do their work on the IO scheduler and
 * deliver results on the Android main thread. The subfolders for history, color filters, search
 * images and crops are recreated on each access. The delete helpers empty those subfolders through
 * DirectoryClearAction.
 */
package com.obvavo.beam.repositories.data

import android.content.Context
import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.ObjectMapper
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.joda.time.DateTime
import java.io.File

class LocalDataRepository(private val context: Context) {

    /**
     * Public because the inline read function is expanded at call sites and can only reference
     * public members. JSON fields unknown to the target type are ignored instead of failing
     * deserialization.
     */
    var mapper = ObjectMapper().apply {
        configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
    }

    /**
     * Errors such as a missing file reach the subscriber as onError.
     */
    inline fun <reified T> read(name: String) = Single.fromCallable {
        mapper.readValue(getFile(name), T::class.java)
    }!!.subscribeOn(Schedulers.io())!!.observeOn(AndroidSchedulers.mainThread())!!

    fun save(name: String, obj: Any) = Completable.fromAction {
        mapper.writeValue(getFile(name), obj)
    }!!.subscribeOn(Schedulers.io())!!.observeOn(AndroidSchedulers.mainThread())!!

    fun delete(name: String) = Completable.fromAction {
        getFile(name).delete()
    }!!.subscribeOn(Schedulers.io())!!.observeOn(AndroidSchedulers.mainThread())!!

    fun getFile(name: String) = File(context.cacheDir, name)

    /**
     * Checks synchronously, unlike the Rx-wrapped operations.
     */
    fun isExists(name: String) = getFile(name).exists()!!

    fun createUndoRedoFile() = File.createTempFile(System.currentTimeMillis().toString(), "json", getUndoRedoDir()).apply {
        createNewFile()
    }

    /**
     * Named by milliseconds since midnight, so at 00:00:01.500 this gives colorFilter_1500.png.
     * Calls within the same millisecond share one file.
     */
    fun createColorFiltersFile() = File(getColorFiltersDir(), "colorFilter_${DateTime().millisOfDay}.png").apply {
        createNewFile()
    }

    fun createUnsplashFile() = File(getUnsplashDir(), "unsplash_${DateTime().millisOfDay}.png").apply {
        createNewFile()
    }

    fun createEtsyFile() = File(getEtsyDir(), "etsy_${DateTime().millisOfDay}.png").apply {
        createNewFile()
    }

    fun createCropFile() = File(getCropDir(), "crop_${DateTime().millisOfDay}.png").apply {
        createNewFile()
    }

    fun deleteUndoRedoDir() = deleteDir(getUndoRedoDir())

    fun deleteColorFiltersDir() = deleteDir(getColorFiltersDir())

    fun deleteUnsplashDir() = deleteDir(getUnsplashDir())

    fun deleteEtsyDir() = deleteDir(getEtsyDir())

    /**
     * Empties the folder but leaves it in place, so the directory getters can keep using it.
     */
    private fun deleteDir(file: File) = Completable.fromAction(DirectoryClearAction(file))!!
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())!!

    private fun getUndoRedoDir() = File(context.cacheDir, "history").apply {
        mkdirs()
    }

    private fun getColorFiltersDir() = File(context.cacheDir, "colorFilters").apply {
        mkdirs()
    }

    private fun getUnsplashDir() = File(context.cacheDir, "unsplash").apply {
        mkdirs()
    }

    private fun getEtsyDir() = File(context.cacheDir, "etsy").apply {
        mkdirs()
    }

    private fun getCropDir() = File(context.cacheDir, "crop").apply {
        mkdirs()
    }

}
