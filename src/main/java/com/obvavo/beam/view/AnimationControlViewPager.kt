package com.obvavo.beam.view

import android.content.Context
import android.util.AttributeSet
import android.view.animation.DecelerateInterpolator
import android.widget.Scroller
import androidx.viewpager.widget.ViewPager

/**
 * A pager whose page changes take duration milliseconds, so an animation driven by the scroll
 * offset plays at a steady pace.
 */
class AnimationControlViewPager(context: Context, attrs: AttributeSet?) : ViewPager(context, attrs) {

    var duration = 1200

    init {
        // ViewPager keeps its Scroller private; this one replaces the duration of every scroll.
        ViewPager::class.java.getDeclaredField("mScroller").apply { isAccessible = true }
                .set(this, object : Scroller(context, DecelerateInterpolator()) {
                    override fun startScroll(startX: Int, startY: Int, dx: Int, dy: Int, duration: Int) {
                        super.startScroll(startX, startY, dx, dy, this@AnimationControlViewPager.duration)
                    }
                })
    }
}
