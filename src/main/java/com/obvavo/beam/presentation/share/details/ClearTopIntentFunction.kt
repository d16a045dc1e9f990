/*
 * Intent initializer that adds FLAG_ACTIVITY_CLEAR_TOP before the intent starts its activity.
 */
package com.obvavo.beam.presentation.share.details

import android.content.Intent

val ClearTopIntentFunction = fun Intent.() {
    addClearTopFlag()
}

private fun Intent.addClearTopFlag() {
    addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
}
