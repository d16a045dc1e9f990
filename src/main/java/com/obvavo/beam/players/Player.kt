/*
 * Declares the contract for an animation player: control methods drive playback, frame position
 * and layer focus, while nullable function properties let callers react to load, frame, touch and
 * drag events.
 */
package com.obvavo.beam.players

import com.obvavo.bodymovin.models.Animation
import io.reactivex.Completable

interface Player {

    var enabledFrameEvents: Boolean

    fun isPlaying(): Boolean

    val playerLoaded: Boolean

    val animationLoaded: Boolean

    var onTouchDuringPlay: (() -> Unit)?

    var onAutoPause: (() -> Unit)?

    var onEnterFrame: ((Int, Int) -> Unit)?

    var onEnterLastFrame: (() -> Unit)?

    var onPlayerLoaded: (() -> Unit)?

    var onAnimationLoaded: (() -> Unit)?

    var onLayerClick: ((String) -> Unit)?

    var onLayerFocus: ((String) -> Unit)?

    var onLayerUnFocus: (() -> Unit)?

    var onStartDrag: ((String) -> Unit)?

    var onEndDrag: ((String, String, Double, Double) -> Unit)?

    fun play()

    fun pause()

    fun focusLayer(name: String)

    fun unFocusLayer()

    fun clean()

    fun moveToLastFrame()

    fun moveToFrame(frame: Int)

    fun setBeamSize(width: Int, height: Int, drawInRect: Boolean)

    /**
     * Returns an RxJava Completable, which reports completion or an error to its subscriber;
     * hideUntilFrameReady has no default yet follows the defaulted loop, so a caller that omits
     * loop must pass it by name.
     */
    fun loadAnimation(animation: Animation, loop: Boolean = false, hideUntilFrameReady: Boolean, reload: Boolean = false): Completable
}
