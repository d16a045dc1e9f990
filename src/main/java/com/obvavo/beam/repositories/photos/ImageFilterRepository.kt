/*
 * Applies named photo filters to bitmaps, saves the results as PNG files, and deletes the folders
 * that hold saved images. The filter pack is loaded once, at construction. Both getFiltersList and
 * filterImage use the filter's name, so the names from getFiltersList are the valid inputs to
 * filterImage.
 */
package com.obvavo.beam.repositories.photos

import android.content.Context
import android.graphics.Bitmap
import com.obvavo.beam.repositories.ErrorHandlerRepository
import com.obvavo.beam.repositories.data.LocalDataRepository
import com.zomato.photofilters.FilterPack
import com.zomato.photofilters.imageprocessors.Filter
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException

class ImageFilterRepository(
        context: Context,
        private val localDataRepository: LocalDataRepository,
        private val errorHandlerRepository: ErrorHandlerRepository) {

    /**
     * The order of this list sets the order of the names that getFiltersList returns.
     */
    private var filters: List<Filter> = FilterPack.getFilterPack(context)

    fun getFiltersList(): List<String> = filters
            .map { filter -> filter.name }

    /**
     * first throws NoSuchElementException when no filter has that name. If two filters share a
     * name, the earlier one wins.
     */
    fun filterImage(filterName: String, bitmap: Bitmap): Bitmap = filters
            .first { filter -> filter.name == filterName }
            .let { filter ->
                // Filter a mutable copy so the source bitmap is left unchanged.
                filter.processFilter(bitmap.copy(bitmap.config, true))
            }

    @Throws(IOException::class)
    fun saveImage(bitmap: Bitmap): File {
        val imageFileTargetFile = localDataRepository.createColorFiltersFile()
        // The whole PNG is buffered in memory before writing. appendBytes keeps any bytes already
        // in the file, so the file holds a single PNG only if it starts empty.
        ByteArrayOutputStream().let {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, it)
            imageFileTargetFile.appendBytes(it.toByteArray())
        }
        return imageFileTargetFile
    }


    /**
     * Deletes the color filter, Unsplash and Etsy folders in that order, each starting only after
     * the previous one completes. The first error stops the chain and goes to the error handler.
     * The returned subscription is not kept.
     */
    fun clearState() {
        localDataRepository.deleteColorFiltersDir()
                .andThen(localDataRepository.deleteUnsplashDir())
                .andThen(localDataRepository.deleteEtsyDir())
                .subscribe(
                        NoOpAction,
                        errorHandlerRepository::handleErrorAndShowNothing
                )
    }
}
