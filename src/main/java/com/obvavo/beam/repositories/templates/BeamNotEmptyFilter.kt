/*
 * Passes every beam except the emptyBeam sentinel, so beamObservable skips cleared states.
 */
package com.obvavo.beam.repositories.templates

import com.obvavo.beam.models.database.Beam
import io.reactivex.functions.Predicate

internal object BeamNotEmptyFilter : Predicate<Beam> {
    override fun test(it: Beam) = it != ActiveAnimationRepository.emptyBeam
}
