/*
 * Maps an Unsplash Photo to BaseImage, using its thumb URL as thumbnail, its regular URL as full
 * image, and the author's name and profile link.
 */
package com.obvavo.beam.extensions

import com.obvavo.beam.presentation.editor.imageElement.baseSearch.BaseImage
import com.kc.unsplash.models.Photo

fun Photo.toBaseImage(): BaseImage {
	return BaseImage(
			id = id,
			width = width,
			height = height,
			thumbUrl = urls.thumb,
			userName = user.name,
			fullImageUrl = urls.regular,
			link = user.links.html
	)
}
