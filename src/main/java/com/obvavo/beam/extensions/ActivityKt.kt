/*
 * Shows or hides the soft keyboard for the view that currently has focus in an activity; both
 * functions do nothing when no view is focused.
 */
package com.obvavo.beam.extensions

import android.app.Activity
import android.content.Context
import android.view.inputmethod.InputMethodManager

internal fun Activity.hideKeyboard(unFocus: Boolean = false) {
    val keyboard = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

    currentFocus?.let {
        // The focused view was captured above, so its window token stays usable after focus is
        // cleared.
        if(unFocus){
            it.clearFocus()
        }
        keyboard.hideSoftInputFromWindow(it.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
    }
}

internal fun Activity.showKeyboard() {
    val keyboard = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    currentFocus?.let {
        keyboard.showSoftInput(it, 0)
    }
}
