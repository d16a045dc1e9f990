/*
 * Turns a fling into one of four swipe callbacks, choosing the axis along which the finger moved
 * farther between the down and up events.
 */
package com.obvavo.beam.tools

import android.view.GestureDetector
import android.view.MotionEvent
import kotlin.math.abs

class GestureListener: GestureDetector.SimpleOnGestureListener() {

    var onSwipeRight: (() -> Unit)? = null
    var onSwipeLeft: (() -> Unit)? = null
    var onSwipeTop: (() -> Unit)? = null
    var onSwipeBottom: (() -> Unit)? = null

    /**
     * For example, a move of 150 px right and 40 px up at 500 px/s on X picks onSwipeRight.
     * Returns true only when the chosen callback is set and runs without throwing; any exception
     * is printed and swallowed.
     */
    override fun onFling(
        e1: MotionEvent,
        e2: MotionEvent, velocityX: Float, velocityY: Float
    ): Boolean {
        var result = false
        try {
            val diffY = e2.y - e1.y
            val diffX = e2.x - e1.x
            if (abs(diffX) > abs(diffY)) {
                if (abs(diffX) > SWIPE_THRESHOLD && abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                    if (diffX > 0) {
                        onSwipeRight
                    } else {
                        onSwipeLeft
                    }?.let {
                        it()
                        result = true
                    }
                }
            } else {
                if (abs(diffY) > SWIPE_THRESHOLD && abs(velocityY) > SWIPE_VELOCITY_THRESHOLD) {
                    if (diffY > 0) {

                        onSwipeBottom
                    } else {
                        onSwipeTop
                    }?.let {
                        it()
                        result = true
                    }
                }
            }
        } catch (exception: Exception) {
            exception.printStackTrace()
        }
        return result
    }

    companion object {
        /**
         * Minimum distance in pixels; the next constant is the minimum velocity in pixels per
         * second.
         */
        private const val SWIPE_THRESHOLD = 100

        private const val SWIPE_VELOCITY_THRESHOLD = 100
    }

}
