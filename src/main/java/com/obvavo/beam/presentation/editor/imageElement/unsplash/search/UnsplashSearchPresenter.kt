/*
 * Runs the Unsplash search screen. Queries go through the repository and come back as BaseImage
 * lists. Suggestions are filtered from a string list passed in the launching extras. A tapped
 * photo opens the details screen for a result; when details returns OK, the chosen file Uri
 * becomes this activity's result and the activity closes, so the caller gets the file straight
 * from the search screen.
 */
package com.obvavo.beam.presentation.editor.imageElement.unsplash.search

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.obvavo.beam.extensions.toBaseImage
import com.obvavo.beam.presentation.editor.imageElement.baseSearch.BaseImage
import com.obvavo.beam.presentation.editor.imageElement.baseSearch.BaseImageSearchPresenter
import com.obvavo.beam.presentation.editor.imageElement.unsplash.details.UnsplashDetailsActivity
import com.obvavo.beam.presentation.editor.imageElement.unsplash.page.UnsplashPagePresenter.Companion.DETAILS_REQUEST_CODE
import com.obvavo.beam.repositories.AnalyticsRepository
import com.obvavo.beam.repositories.EventType
import com.obvavo.beam.repositories.NetworkStateRepository
import com.obvavo.beam.repositories.ScreenName
import com.obvavo.beam.repositories.data.LocalSettingsRepository
import com.obvavo.beam.repositories.unsplash.UnsplashRepository
import io.reactivex.Single

class UnsplashSearchPresenter(
    networkStateRepository: NetworkStateRepository,
    localSettingsRepository: LocalSettingsRepository,
    private val analyticsRepository: AnalyticsRepository,
    private val unsplashRepository: UnsplashRepository
) : BaseImageSearchPresenter(
    networkStateRepository,
    analyticsRepository,
    EventType.UNSPLASH_RESULTS,
    ScreenName.UNSPLASH_SEARCH
) {

    /**
     * Starts from the last Unsplash query saved in local settings.
     */
    override var lastSearch: String = localSettingsRepository.lastUnsplashSearch

    /**
     * Converts each repository result to the shared BaseImage type so the result matches the
     * List<BaseImage> the base presenter works with.
     */
    override fun search(text: String): Single<List<BaseImage>> {
        return unsplashRepository.search(text)
            .map { it.results.map { it.toBaseImage() } }
    }

    /**
     * Requires a string array under KEY_SUGGESTION in extras; a missing bundle or array throws.
     * Matching ignores case, so with [Beach, Sea] the text "EA" keeps both, and an empty text
     * keeps all.
     */
    override fun getSuggestions(extras: Bundle?, searchText: String): Single<List<String>> {
        val suggestions = extras!!.getStringArray(KEY_SUGGESTION)!!
            .toList()
            .filter { it.contains(searchText, true) }
        return Single.just(suggestions)
    }

    override fun onPhotoClick(photo: BaseImage) {
        analyticsRepository.logEvent(EventType.PHOTO_UNSPLASH)
        view.startActivityForResult(
            UnsplashDetailsActivity::class.java,
            DETAILS_REQUEST_CODE
        ) {
            putExtra("photo", photo)
        }
    }

    /**
     * Acts only on an OK result from the details screen, and that result must carry data. The file
     * Uri is passed on under the same "file" key and the activity finishes; other results are
     * ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == DETAILS_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            val file = data!!.getParcelableExtra<Uri>("file")
            view.activity.setResult(Activity.RESULT_OK, Intent().apply {
                putExtra("file", file)
            })
            view.activity.finish()
        }
    }

    companion object {
        const val KEY_SUGGESTION = "suggestion"
    }
}
