// Stand-in for the AndroidUnsplash client (not served): searches a small built-in catalogue instead of the Unsplash API;
// its photo files are served by the replacement server (stubs/replacement) at `unsplash_photos_url` of urls.xml.
package com.kc.unsplash

import com.kc.unsplash.models.Links
import com.kc.unsplash.models.Photo
import com.kc.unsplash.models.SearchResults
import com.kc.unsplash.models.Urls
import com.kc.unsplash.models.User
import com.google.firebase.database.appContext
import com.obvavo.beam.R

/**
 * clientId is kept but never sent, as nothing here reaches Unsplash.
 */
class Unsplash(private val clientId: String) {
    interface OnSearchCompleteListener {
        fun onComplete(results: SearchResults)

        fun onError(error: String)
    }

    interface OnLinkLoadedListener {
        fun onComplete(downloadLink: String)

        fun onError(error: String)
    }

    /**
     * The query's parts are joined with "," (UnsplashPagePresenter); a photo matches a part when every word of it occurs in
     * its description or tags, and the photos matching most parts come first. Pages start at 1.
     */
    fun searchPhotos(query: String, page: Int, perPage: Int, listener: OnSearchCompleteListener) {
        val parts = query.lowercase().split(',').map { part -> part.split(Regex("\\s+")).filter { it.isNotEmpty() } }.filter { it.isNotEmpty() }
        fun Photo.matches(word: String) = description.lowercase().contains(word) || tags.any { it.contains(word) }
        val matches = CATALOGUE.map { photo -> photo to parts.count { part -> part.all { photo.matches(it) } } }
            .filter { it.second > 0 }.sortedByDescending { it.second }.map { it.first }
        val pages = (matches.size + perPage - 1) / perPage
        // The listener is called before searchPhotos returns, rather than later after a request.
        listener.onComplete(SearchResults(matches.size, pages, matches.drop((page - 1) * perPage).take(perPage)))
    }

    fun getPhotoDownloadLink(id: String, listener: OnLinkLoadedListener) {
        val photo = CATALOGUE.firstOrNull { it.id == id }
        // The catalogue photo's regular URL is given straight away, with no request made.
        if (photo == null) listener.onError("No photo with id $id") else listener.onComplete(photo.urls.regular)
    }

    private companion object {
        /** Square photos of 48 px, files of the replacement server. */
        private fun photo(id: String, file: String, description: String, vararg tags: String): Photo {
            val folder = appContext()!!.getString(R.string.unsplash_photos_url)
            return Photo(id, 48, 48, description, tags.toList(), Urls("$folder$file.png", "$folder$file.png"),
                User("Placeholder photos", Links(folder)))
        }

        val CATALOGUE = listOf(
            photo("icon-camera", "camera", "Camera", "photo", "picture", "lens"),
            photo("icon-gallery", "gallery", "Picture gallery", "photo", "image", "album"),
            photo("icon-map", "map", "Folded map", "travel", "city", "location"),
            photo("icon-compass", "compass", "Compass", "travel", "direction", "outdoor"),
            photo("icon-places", "places", "Location pin", "place", "travel", "city"),
            photo("icon-star", "star", "Gold star", "favourite", "rating", "sky"),
            photo("icon-calendar", "calendar", "Calendar page", "date", "time", "office"),
            photo("icon-alarm", "alarm", "Alarm clock", "time", "morning", "wake"),
            photo("icon-phone", "phone", "Phone handset", "call", "contact", "business"),
            photo("icon-send", "send", "Paper plane", "send", "message", "travel"),
            photo("icon-microphone", "microphone", "Microphone", "voice", "music", "speak"),
            photo("icon-slideshow", "slideshow", "Slideshow", "photo", "presentation", "show")
        )
    }
}
