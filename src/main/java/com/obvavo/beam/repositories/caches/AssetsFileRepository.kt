/*
 * Serves a local file to a WebView, streaming it from disk with a MIME type guessed from the URL's
 * extension.
 */
package com.obvavo.beam.repositories.caches

import android.net.Uri
import android.webkit.MimeTypeMap
import android.webkit.WebResourceResponse

import java.io.File
import java.io.FileInputStream

class AssetsFileRepository {

    fun get(url: Uri): WebResourceResponse {
        // Uses the whole URI string when it has no path; an unrecognised extension gives a null
        // MIME type.
        return WebResourceResponse(getMimeType(url.toString()), "", FileInputStream(File(url.path ?: url.toString())))
    }

    private fun getMimeType(url: String): String? {
        var type: String? = null
        val extension = MimeTypeMap.getFileExtensionFromUrl(url)
        if (extension != null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
        }
        return type
    }
}
