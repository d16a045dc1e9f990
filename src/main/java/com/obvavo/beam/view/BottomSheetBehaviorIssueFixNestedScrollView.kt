/*
 * Nested scroll view that keeps a surrounding bottom sheet from intercepting touch gestures that
 * start on it. On each touch it asks the sheet not to intercept. If the sheet's CoordinatorLayout
 * behavior is a CustomBottomSheetBehavior, it also passes itself to setNestedScrollingChildRef.
 */
package com.obvavo.beam.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewGroup
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.widget.NestedScrollView
import com.google.android.material.bottomsheet.CustomBottomSheetBehavior

/**
 * Fixes BottomSheetBehavior issue
 * Start of stream is intercepted by surrounding view
 */
class BottomSheetBehaviorIssueFixNestedScrollView(context: Context, attrs: AttributeSet?) : NestedScrollView(context, attrs) {
    var bottomSheet: ViewGroup? = null

    override fun onFinishInflate() {
        super.onFinishInflate()
        // This is set after inflation, so it applies whatever the layout XML declares.
        isNestedScrollingEnabled = false
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // This runs on every event because the disallow flag is reset when a new gesture begins.
        // While bottomSheet is null, only normal dispatch runs.
        bottomSheet?.requestDisallowInterceptTouchEvent(true)

        updateNestedScrollingChildRef()

        return super.dispatchTouchEvent(ev)
    }

    private fun updateNestedScrollingChildRef() {
        val layoutParams = this.bottomSheet?.layoutParams
        if (layoutParams is CoordinatorLayout.LayoutParams) {
            val prevBehavior = layoutParams.behavior
            val behavior = prevBehavior as? CustomBottomSheetBehavior<*>
            behavior?.setNestedScrollingChildRef(this)
        }
    }
}
