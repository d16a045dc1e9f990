package com.obvavo.beam.extensions

import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

/**
 * Attaches a Glide listener that runs action once a resource is ready and does nothing on failure.
 * Both callbacks return false, so Glide still delivers the image or the error to the target as
 * usual.
 */
fun <T> RequestBuilder<T>.onLoadComplete(action: () -> Unit): RequestBuilder<T> {
	return listener(object : RequestListener<T> {
		override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<T>?, isFirstResource: Boolean): Boolean {
			return false
		}

		override fun onResourceReady(resource: T?, model: Any?, target: Target<T>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
			action()
			return false
		}

	})
}
