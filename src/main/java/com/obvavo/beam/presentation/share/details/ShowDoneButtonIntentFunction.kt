/*
 * Intent initializer that sets the boolean extra key_show_done_button to true on the launched
 * intent.
 */
package com.obvavo.beam.presentation.share.details

import android.content.Intent

val ShowDoneButtonIntentFunction = fun Intent.() {
    putShowDoneButtonExtra()
}

private fun Intent.putShowDoneButtonExtra() {
    putExtra("key_show_done_button", true)
}
