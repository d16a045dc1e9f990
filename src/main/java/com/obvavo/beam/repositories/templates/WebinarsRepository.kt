/*
 * Fills an animation template with a Webinar's name and formatted start date. The animation is
 * passed through copy() inside a Single, and the text edits are made on the object that copy()
 * returns.
 */
package com.obvavo.beam.repositories.templates

import com.obvavo.beam.extensions.changeText
import com.obvavo.beam.extensions.toDefaultFormat
import com.obvavo.beam.models.gr.Webinar
import com.obvavo.bodymovin.models.Animation
import com.obvavo.bodymovin.models.layers.TextLayer

import io.reactivex.Single
import io.reactivex.functions.Function

class WebinarsRepository() {

    fun mergeWebinarIntoTemplate(
        animation:Animation,
        webinar:Webinar
    ): Single<Animation> {
        return Single.just(animation)
            .map(AnimationCopyFunction)
            .map {
                it.changeNameText("_webinar_name", webinar.name)
                it.changeNameText("_webinar_date", webinar.startsOnDate.toDefaultFormat())
                return@map it
            }

    }

    /**
     * Only the first TextLayer whose name contains prefix, ignoring case, is changed, so
     * "_WEBINAR_NAME_1" matches "_webinar_name". If no layer matches, nothing happens, and a text
     * layer with a null name reached before a match throws.
     */
    private fun Animation.changeNameText(prefix: String, text: String) {
        layers.filterIsInstance<TextLayer>()
            .firstOrNull { it.name!!.contains(prefix, true) }
            ?.let { it.changeText(text, true) }
    }

    private object AnimationCopyFunction : Function<Animation, Animation> {
        override fun apply(it: Animation): Animation {
            return it.copy()
        }
    }
}
