/*
 * Turns a listing response into one image per listing, titled with the listing's HTML title
 * converted to plain text.
 */
package com.obvavo.beam.repositories.etsy

import androidx.core.text.HtmlCompat
import com.obvavo.beam.models.etsy.EtsyListing
import com.obvavo.beam.models.etsy.EtsyResponse
import com.obvavo.beam.presentation.editor.imageElement.baseSearch.BaseImage
import io.reactivex.functions.Function

internal object ListingImageMapper : Function<EtsyResponse<EtsyListing>, List<BaseImage>> {

    override fun apply(it: EtsyResponse<EtsyListing>): List<BaseImage> = it.results
            .map { listing ->
                val sortedImages = listing.images.sortedBy { it.rank }
                val title = HtmlCompat.fromHtml(listing.title, HtmlCompat.FROM_HTML_MODE_COMPACT).toString()
                sortedImages.firstOrNull()?.toBaseImage(title)
            }
            .filterNotNull()

}
