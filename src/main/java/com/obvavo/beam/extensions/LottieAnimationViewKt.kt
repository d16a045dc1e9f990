/*
 * Rewinds a Lottie view to progress zero, then plays it again.
 */
package com.obvavo.beam.extensions

import com.airbnb.lottie.LottieAnimationView

fun LottieAnimationView.replayAnimation() {
    progress = 0f
    playAnimation()
}
