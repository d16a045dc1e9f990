/*
 * Passes only progress events the user caused and drops those raised when code sets the progress.
 * This keeps the fragment's setTextSize from echoing back as a new size pick.
 */
package com.obvavo.beam.presentation.editor.textElement.textSizePage

import com.jakewharton.rxbinding2.widget.SeekBarChangeEvent
import com.jakewharton.rxbinding2.widget.SeekBarProgressChangeEvent
import io.reactivex.functions.Predicate

internal class UserProgressChangeFilter : Predicate<SeekBarChangeEvent> {

    companion object {
        val instance = UserProgressChangeFilter()
    }

    override fun test(it: SeekBarChangeEvent): Boolean = isUserProgressChange(it)

    private fun isUserProgressChange(event: SeekBarChangeEvent): Boolean {
        return event is SeekBarProgressChangeEvent && event.fromUser()
    }
}
