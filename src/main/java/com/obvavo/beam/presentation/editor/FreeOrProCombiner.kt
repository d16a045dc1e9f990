/*
 * Combines a beam with a pro-user flag by ignoring the beam and returning only the flag.
 */
package com.obvavo.beam.presentation.editor

import com.obvavo.beam.models.database.Beam

import io.reactivex.functions.BiFunction

class FreeOrProCombiner : BiFunction<Beam, Boolean, Boolean> {

    override fun apply(beam: Beam, isProUser: Boolean): Boolean = isProUser

}
