/*
 * Maps each shareable media kind to a MIME type and a public download directory.
 */
package com.obvavo.beam.models.local

import android.os.Environment

/**
 * Types of media content which may be shared.
 */
enum class ShareContentType {
    IMAGE,
    VIDEO,
    VIDEO_WITH_AUDIO;

    /**
     * VIDEO and VIDEO_WITH_AUDIO both use the wildcard video MIME type.
     */
    fun getMediaType(): String = when (this) {
        IMAGE -> "image/png"
        else -> "video/*"
    }

    fun getDownloadDirectory(): String = when (this) {
        IMAGE -> Environment.DIRECTORY_PICTURES
        VIDEO, VIDEO_WITH_AUDIO -> Environment.DIRECTORY_MOVIES
    }
}
