package com.obvavo.beam.extensions

import com.obvavo.beam.presentation.editor.imageElement.baseSearch.BaseImage
import com.kc.unsplash.models.Photo

/**
 * The thumbnail and the main image come from different size variants of the same photo.
 */
fun Photo.toBaseImage(): BaseImage {
	return BaseImage(
			id = id,
			width = width,
			height = height,
			thumbnailUrl = urls.thumb,
			userName = user.name,
			imageUrl = urls.regular,
			userUrl = user.links.html
	)
}
