// Stand-in for the AndroidUnsplash client (not served): searches a small built-in catalogue instead of the Unsplash API.
package com.kc.unsplash

import com.kc.unsplash.models.Links
import com.kc.unsplash.models.Photo
import com.kc.unsplash.models.SearchResults
import com.kc.unsplash.models.Urls
import com.kc.unsplash.models.User

class Unsplash(private val clientId: String) {
    interface OnSearchCompleteListener {
        fun onComplete(results: SearchResults)

        fun onError(error: String)
    }

    interface OnLinkLoadedListener {
        fun onComplete(downloadLink: String)

        fun onError(error: String)
    }

    /** Every word of the query must occur in a photo's description or tags; pages start at 1. */
    fun searchPhotos(query: String, page: Int, perPage: Int, listener: OnSearchCompleteListener) {
        val words = query.lowercase().split(Regex("\\s+")).filter { it.isNotEmpty() }
        val matches = CATALOGUE.filter { photo ->
            words.all { word -> photo.description.lowercase().contains(word) || photo.tags.any { it.contains(word) } }
        }
        val pages = (matches.size + perPage - 1) / perPage
        listener.onComplete(SearchResults(matches.size, pages, matches.drop((page - 1) * perPage).take(perPage)))
    }

    fun getPhotoDownloadLink(id: String, listener: OnLinkLoadedListener) {
        val photo = CATALOGUE.firstOrNull { it.id == id }
        if (photo == null) listener.onError("No photo with id $id") else listener.onComplete(photo.urls.regular)
    }

    private companion object {
        /** Framework drawables (present on every device) stand in for the photos: square, 48 px at mdpi. */
        private fun photo(id: String, drawable: String, description: String, vararg tags: String): Photo {
            val url = "android.resource://android/drawable/$drawable"
            return Photo(id, 48, 48, description, tags.toList(), Urls(url, url),
                User("Android framework icons", Links("https://source.android.com/")))
        }

        val CATALOGUE = listOf(
            photo("icon-camera", "ic_menu_camera", "Camera", "photo", "picture", "lens"),
            photo("icon-gallery", "ic_menu_gallery", "Picture gallery", "photo", "image", "album"),
            photo("icon-map", "ic_dialog_map", "Folded map", "travel", "city", "location"),
            photo("icon-compass", "ic_menu_compass", "Compass", "travel", "direction", "outdoor"),
            photo("icon-places", "ic_menu_myplaces", "Location pin", "place", "travel", "city"),
            photo("icon-star", "star_big_on", "Gold star", "favourite", "rating", "sky"),
            photo("icon-calendar", "ic_menu_today", "Calendar page", "date", "time", "office"),
            photo("icon-alarm", "ic_lock_idle_alarm", "Alarm clock", "time", "morning", "wake"),
            photo("icon-phone", "ic_menu_call", "Phone handset", "call", "contact", "business"),
            photo("icon-send", "ic_menu_send", "Paper plane", "send", "message", "travel"),
            photo("icon-microphone", "ic_btn_speak_now", "Microphone", "voice", "music", "speak"),
            photo("icon-slideshow", "ic_menu_slideshow", "Slideshow", "photo", "presentation", "show")
        )
    }
}
