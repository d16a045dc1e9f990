/*
 * Extensions on the slim adapter view injector that bind images, text and visibility to child
 * views by id. The image binders cast the found view to ImageView and start a Glide request from
 * its context. They build the RequestOptions with the placeholder first and the caller's customize
 * block after it. The visibility helpers return the injector itself, so calls can be chained.
 */
package com.obvavo.beam.extensions

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.IdRes
import androidx.core.view.isGone
import androidx.core.view.isInvisible
import com.bumptech.glide.request.RequestOptions
import com.obvavo.beam.R
import com.obvavo.beam.models.local.SocialType
import net.idik.lib.slimadapter.viewinjector.IViewInjector
import java.io.File

fun IViewInjector<*>.glideLoad(
        @IdRes id: Int,
        url: String,
        @DrawableRes placeholderRes: Int? = null,
        customize: (RequestOptions.() -> Unit)? = null
) = with<View>(id) { view ->
    val imageView = view as ImageView
    // An empty url starts no request; the placeholder resource is set directly, and with no
    // placeholder the view keeps whatever drawable it already had.
    if (url.isNotEmpty()) {
        imageView.context.glide.load(url).apply(RequestOptions().apply {
            placeholderRes?.let { placeholder(it) }
            // Runs after the placeholder is set, so the block can replace it or add transforms
            // such as a crop.
            customize?.invoke(this)
        }).into(imageView)

    } else {
        placeholderRes?.let { imageView.setImageResource(it) }
    }
}

fun IViewInjector<*>.glideLoad(
        @IdRes id: Int,
        file: File,
        @DrawableRes placeholderRes: Int? = null,
        customize: (RequestOptions.() -> Unit)? = null
) = with<View>(id) { view ->
    val imageView = view as ImageView
    imageView.context.glide.load(file).apply(RequestOptions().apply {
        placeholderRes?.let { placeholder(it) }
        customize?.invoke(this)
    }).into(imageView)
}

fun IViewInjector<*>.loadSocialProfileImage(@IdRes id: Int, url: String?) = with<View>(id) { view ->
    val imageView = view as ImageView
    url?.let {
        imageView.context.glide.load(it)
                .apply(RequestOptions().circleCrop())
                .into(imageView)
    } ?: run {
        // Clearing cancels any request still bound to this view, so a slower earlier load cannot
        // overwrite the placeholder set next.
        imageView.context.glide.clear(imageView)
        imageView.setImageResource(R.drawable.ic_user_placeholder)
    }
}

fun IViewInjector<*>.showDescription(@IdRes id: Int, type: SocialType) = with<View>(id) { view ->
    val textView = view as TextView
    // The text is still assigned when the view is gone, so it is ready if the view is shown again.
    textView.isGone = !type.showDescription
    textView.text = textView.context.getString((type.nameRes))
}

/**
 * Invisible keeps the view's layout space, unlike gone below.
 */
fun IViewInjector<*>.invisible(@IdRes id: Int, invisible: Boolean): IViewInjector<*> {
    this.findViewById<View>(id).isInvisible = invisible
    return this
}

fun IViewInjector<*>.gone(@IdRes id: Int, gone: Boolean): IViewInjector<*> {
    this.findViewById<View>(id).isGone = gone
    return this
}
