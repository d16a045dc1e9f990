/*
 * Keeps the animation for restoreState, whose doOnSuccess has already applied the HistoryItem's
 * beam and products info.
 */
package com.obvavo.beam.repositories.templates

import com.obvavo.beam.models.local.HistoryItem
import com.obvavo.bodymovin.models.Animation
import io.reactivex.functions.Function

internal object RestoreStateMapper : Function<Pair<Animation, HistoryItem>, Animation> {
    override fun apply(it: Pair<Animation, HistoryItem>) = it.first
}
