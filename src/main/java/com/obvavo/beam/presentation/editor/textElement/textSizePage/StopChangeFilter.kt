/*
 * Passes only the seek bar event sent when the user lets go of the thumb, so a subscriber can act
 * once per drag instead of at each progress step.
 */
package com.obvavo.beam.presentation.editor.textElement.textSizePage

import com.jakewharton.rxbinding2.widget.SeekBarChangeEvent
import com.jakewharton.rxbinding2.widget.SeekBarStopChangeEvent
import io.reactivex.functions.Predicate

internal class StopChangeFilter : Predicate<SeekBarChangeEvent> {

    companion object {
        val instance = StopChangeFilter()
    }

    override fun test(t: SeekBarChangeEvent): Boolean = isStopChange(t)

    private fun isStopChange(event: SeekBarChangeEvent): Boolean = event is SeekBarStopChangeEvent
}
