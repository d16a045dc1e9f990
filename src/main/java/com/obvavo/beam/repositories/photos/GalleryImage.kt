/*
 * Pairs an image path with a thumbnail path for gallery listings.
 */
package com.obvavo.beam.repositories.photos

data class GalleryImage(
        val imageUrl: String,
        val thumbnailUrl: String)
