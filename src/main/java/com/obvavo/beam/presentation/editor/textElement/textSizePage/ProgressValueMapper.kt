/*
 * Maps a seek bar progress event to its integer progress so an Rx stream can carry plain values;
 * one shared instance serves every stream.
 */
package com.obvavo.beam.presentation.editor.textElement.textSizePage

import com.jakewharton.rxbinding2.widget.SeekBarProgressChangeEvent
import io.reactivex.functions.Function

internal class ProgressValueMapper : Function<SeekBarProgressChangeEvent, Int> {

    companion object {
        val instance = ProgressValueMapper()
    }

    override fun apply(t: SeekBarProgressChangeEvent): Int = toProgress(t)

    private fun toProgress(event: SeekBarProgressChangeEvent): Int = event.progress()
}
