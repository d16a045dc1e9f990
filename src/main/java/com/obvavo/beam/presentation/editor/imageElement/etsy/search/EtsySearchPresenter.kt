/*
 * Backs Etsy image search by first taking the current Etsy account and then asking the repository
 * for images or listings from that account's shop. Suggestions are listing titles with their HTML
 * stripped, cached per exact search text in an in-memory map. Clicking a photo logs an analytics
 * event and returns the photo's full URL to the calling screen as the activity result.
 */
package com.obvavo.beam.presentation.editor.imageElement.etsy.search

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.core.text.HtmlCompat
import com.obvavo.beam.presentation.editor.imageElement.baseSearch.BaseImage
import com.obvavo.beam.presentation.editor.imageElement.baseSearch.BaseImageSearchPresenter
import com.obvavo.beam.repositories.AnalyticsRepository
import com.obvavo.beam.repositories.EventType
import com.obvavo.beam.repositories.NetworkStateRepository
import com.obvavo.beam.repositories.ScreenName
import com.obvavo.beam.repositories.data.LocalSettingsRepository
import com.obvavo.beam.repositories.etsy.EtsyRepository
import io.reactivex.Single
import java.util.LinkedHashMap

class EtsySearchPresenter(
        networkStateRepository: NetworkStateRepository,
        localSettingsRepository: LocalSettingsRepository,
        private val analyticsRepository: AnalyticsRepository,
        private val etsyRepository: EtsyRepository)
    : BaseImageSearchPresenter(
        networkStateRepository,
        analyticsRepository,
        EventType.ETSY_RESULTS,
        ScreenName.ETSY_SEARCH) {

    /**
     * Starts from the last Etsy search kept in local settings.
     */
    override var lastSearch: String = localSettingsRepository.lastEtsySearch

    /**
     * Entries are never evicted, so the map grows with each distinct suggestion query while the
     * presenter lives.
     */
    private val suggestionCache = LinkedHashMap<String, List<String>>()

    override fun search(text: String): Single<List<BaseImage>> {
        // firstOrError takes one account emission and errors if the stream completes empty; a null
        // shopId throws inside flatMap, which fails the Single.
        return etsyRepository.observeEtsyAccount()
                .firstOrError()
                .flatMap { etsyAccount ->
                    etsyRepository.getImagesForShop(etsyAccount.shopId!!, 50, text)
                }
    }

    override fun getSuggestions(extras: Bundle?, searchText: String): Single<List<String>> {
        // Keys are exact strings, so "Mug" and "mug" are cached separately.
        return if (suggestionCache.containsKey(searchText)) {
            Single.just(suggestionCache[searchText])
        } else {
            etsyRepository.observeEtsyAccount()
                    .firstOrError()
                    .flatMap { etsyAccount ->
                        etsyRepository.getListings(etsyAccount.shopId!!, 15, searchText)
                                .map {
                                    it.results.map {
                                        // Compact HTML mode turns titles containing entities such
                                        // as &amp; into plain text.
                                        HtmlCompat.fromHtml(it.title, HtmlCompat.FROM_HTML_MODE_COMPACT).toString()
                                    }
                                }
                    }
                    .doOnSuccess {
                        // Only successful results are stored, so a failed lookup is retried next
                        // time.
                        suggestionCache[searchText] = it
                    }
        }
    }

    override fun onPhotoClick(photo: BaseImage) {
        analyticsRepository.logEvent(EventType.USE_ETSY_PHOTO)
        // The caller receives the image as the Intent's data Uri, with RESULT_OK.
        view.activity.setResult(Activity.RESULT_OK, Intent().apply {
            data = Uri.parse(photo.fullImageUrl)
        })
        view.activity.finish()
    }

    companion object
}
