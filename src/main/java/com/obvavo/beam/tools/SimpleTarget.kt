/*
 * A Glide target that ignores every load event; subclasses override only the callbacks they need.
 * It stores the request Glide hands it and asks for the resource at original size. cancel clears
 * that request only while it is running.
 */
package com.obvavo.beam.tools

import android.graphics.drawable.Drawable
import com.bumptech.glide.request.Request
import com.bumptech.glide.request.target.SizeReadyCallback
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.Transition

open class SimpleTarget<Z> : Target<Z> {
    private var currentRequest: Request? = null

    override fun getRequest(): Request? = currentRequest

    override fun setRequest(request: Request?) {
        currentRequest = request
    }

    /**
     * Reports SIZE_ORIGINAL for both sides, so Glide does not scale the resource to fit a view.
     */
    override fun getSize(cb: SizeReadyCallback) {
        cb.onSizeReady(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
    }

    override fun onStart() = Unit
    override fun onStop() = Unit
    override fun onDestroy() = Unit
    override fun removeCallback(cb: SizeReadyCallback) = Unit
    override fun onResourceReady(resource: Z, transition: Transition<in Z>?) = Unit
    override fun onLoadStarted(placeholder: Drawable?) = Unit
    override fun onLoadFailed(errorDrawable: Drawable?) = Unit
    override fun onLoadCleared(placeholder: Drawable?) = Unit

    fun cancel() {
        if (currentRequest?.isRunning == true) currentRequest?.clear()
    }
}
