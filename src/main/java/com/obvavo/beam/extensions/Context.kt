/*
 * Shorthand for a Glide request manager scoped to this context.
 */
package com.obvavo.beam.extensions

import android.content.Context
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager

val Context.glide: RequestManager
    get() = Glide.with(this)
