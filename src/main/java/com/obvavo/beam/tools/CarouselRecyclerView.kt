/*
 * Provides a looping pager that moves ahead one item every three seconds while it is attached to a
 * window. Touches drive a small state machine: a drag sets TOUCHED, and lifting or cancelling sets
 * PAUSED. Each timer tick scrolls only when the state is ENABLED, and a PAUSED tick just sets
 * ENABLED, so one tick is skipped after a touch ends. TOUCHED never advances until the touch ends.
 */
package com.obvavo.beam.tools

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import com.lsjwzh.widget.recyclerviewpager.LoopRecyclerViewPager
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import java.util.concurrent.TimeUnit

class CarouselRecyclerView(context: Context?, attrs: AttributeSet?) : LoopRecyclerViewPager(context, attrs) {

    private var carouselState = CarouselState.ENABLED

    private var intervalSubscription: Disposable = Disposables.empty()

    fun getState() = carouselState

    fun setState(carouselState: CarouselState) {
        this.carouselState = carouselState
    }

    override fun onTouchEvent(e: MotionEvent?): Boolean {
        if (e?.action == MotionEvent.ACTION_MOVE) carouselState = CarouselState.TOUCHED
        else if (e?.action == MotionEvent.ACTION_CANCEL
                || e?.action == MotionEvent.ACTION_UP) carouselState = CarouselState.PAUSED
        return super.onTouchEvent(e)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Starts on each attach, and ticks arrive on the main thread because scrolling changes
        // views.
        intervalSubscription = Observable.interval(CAROUSEL_INTERVAL, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { scrollToNextItem() }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Stops the timer so its ticks don't scroll a view that is no longer attached.
        intervalSubscription.dispose()
    }

    private fun scrollToNextItem() {
        when (carouselState) {
            CarouselState.PAUSED -> carouselState = CarouselState.ENABLED
            // Example: at position 4, the next tick scrolls smoothly to position 5.
            CarouselState.ENABLED -> smoothScrollToPosition(currentPosition + 1)
            else -> Unit
        }
    }

    enum class CarouselState {
        TOUCHED, PAUSED, ENABLED
    }

    companion object {
        const val CAROUSEL_INTERVAL = 3000L
    }
}
