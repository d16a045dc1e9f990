/*
 * Circular avatar view that loads an image URL with Glide and cross-fades from the current image
 * to the new one. setAvatarImage ignores a repeated URL, sends new URLs to a custom Glide target,
 * and shows a placeholder for null. The target's ready callback starts the fade. fadeAnimator
 * holds the one running animation, so each new fade or state change cancels the previous one.
 * clearState forgets the URL, so the same URL loads again on the next call.
 */
package com.obvavo.beam.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.ViewPropertyAnimator
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ImageView
import com.bumptech.glide.request.target.CustomViewTarget
import com.bumptech.glide.request.transition.Transition
import com.obvavo.beam.R
import com.obvavo.beam.extensions.glide

class AvatarImageView(context: Context, attributeSet: AttributeSet) : SquareImageView(context, attributeSet) {

    companion object {

        private const val DEFAULT_ANIMATION_DURATION = 500L
    }

    private var avatarUrl: String? = null

    private val clipPath: Path = Path()

    private var fadeAnimator: ViewPropertyAnimator? = null

    /**
     * The oval path is rebuilt on every measure so the clip follows the view's current size.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        clipPath.reset()
        clipPath.addOval(0f, 0f, measuredWidth.toFloat(), measuredHeight.toFloat(), Path.Direction.CW)
    }

    override fun onDraw(canvas: Canvas) {
        canvas.clipPath(clipPath)
        super.onDraw(canvas)
    }

    fun setAvatarImage(url: String?) {
        // Comparing with the stored URL keeps a repeated call from restarting the load for the URL
        // already shown or loading.
        if (avatarUrl != url) {
            if (url != null) {
                context.glide
                        .asDrawable()
                        .load(url)
                        .into(glideTarget)
            } else {
                // Cancelling the fade and restoring alpha stops a half-finished fade from leaving
                // the placeholder faded or hidden.
                fadeAnimator?.cancel()
                alpha = 1.0f
                context.glide.clear(glideTarget)
                setImageResource(R.drawable.ic_user_placeholder)
            }
            avatarUrl = url
        }
    }

    fun clearState() {
        avatarUrl = null
    }

    fun setImageState(resId: Int) {
        fadeAnimator?.cancel()
        alpha = 1.0f
        context.glide.clear(this)
        scaleType = ImageView.ScaleType.CENTER
        setImageResource(resId)
    }

    private val glideTarget = object : CustomViewTarget<AvatarImageView, Drawable>(this) {

        private var currentDrawable: Drawable? = null

        override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
            currentDrawable = resource
            setImageWithFade(resource)
        }

        override fun onLoadFailed(errorDrawable: Drawable?) {}

        // Clears the view only if it still shows the drawable this target delivered, so an image
        // set another way is kept.
        override fun onResourceCleared(placeholder: Drawable?) {
            if (drawable == currentDrawable) {
                setImageDrawable(null)
            }
        }
    }

    private fun setImageWithFade(newDrawable: Drawable) {
        // With no image showing, the fade-out is skipped and the new drawable fades straight in.
        // Otherwise the old image fades to zero first, and the swap runs in the end action.
        if (drawable == null) {
            setImageDrawableAndFadeIn(newDrawable)
        } else {
            fadeAnimator?.cancel()
            val animator = animate()
                    .alpha(0.0f)
                    .withEndAction {
                        setImageDrawableAndFadeIn(newDrawable)
                    }
                    .setInterpolator(AccelerateDecelerateInterpolator())
                    .setDuration(DEFAULT_ANIMATION_DURATION)
            animator.start()
            fadeAnimator = animator
        }
    }

    private fun setImageDrawableAndFadeIn(drawable: Drawable) {
        scaleType = ImageView.ScaleType.FIT_CENTER
        setImageDrawable(drawable)
        fadeAnimator?.cancel()
        alpha = 0.0f
        val animator = animate()
                .alpha(1.0f)
                .setInterpolator(AccelerateDecelerateInterpolator())
                .setDuration(DEFAULT_ANIMATION_DURATION)
        animator.start()
        fadeAnimator = animator
    }
}
