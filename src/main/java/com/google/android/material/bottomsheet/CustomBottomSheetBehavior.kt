/*
 * Extends BottomSheetBehavior with one setter that replaces the weak reference the sheet keeps to
 * its scrolling child, so the sheet then checks the given view instead.
 */
package com.google.android.material.bottomsheet

import android.content.Context
import android.util.AttributeSet
import android.view.View
import java.lang.ref.WeakReference

/**
 * Lives in Material's package to reach the package-private nestedScrollingChildRef, so a nested
 * list that takes over the touch stream can tell the sheet which view scrolls.
 */
class CustomBottomSheetBehavior<V : View>(context: Context, attrs: AttributeSet?) : BottomSheetBehavior<V>(context, attrs) {

    fun setNestedScrollingChildRef(nestedScrollingChild: View) {
        // Held weakly, so the sheet does not keep the view alive once it leaves the hierarchy.
        nestedScrollingChildRef = WeakReference(nestedScrollingChild)
    }
}
