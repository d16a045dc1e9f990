/*
 * Keeps the animation from a restored history pair; the HistoryItem is consumed earlier, in
 * restoreAnimation's doOnSuccess.
 */
package com.obvavo.beam.repositories.templates

import com.obvavo.beam.models.local.HistoryItem
import com.obvavo.bodymovin.models.Animation
import io.reactivex.functions.Function

internal object RestoreAnimationMapper : Function<Pair<Animation, HistoryItem>, Animation> {
    override fun apply(it: Pair<Animation, HistoryItem>) = it.first
}
