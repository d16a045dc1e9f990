/*
 * Removes templates whose version exceeds GlobalConfig.MAX_SUPPORTED_ANIMATION_VERSION from each
 * emitted list, keeping their order; an equal version is kept.
 */
package com.obvavo.beam.repositories.database

import com.obvavo.beam.models.database.Template
import com.obvavo.beam.repositories.GlobalConfig
import io.reactivex.Observable

internal fun Observable<List<Template>>.filterSupportedAnimationVersion() =
    map { templates -> templates.filter { it.version <= GlobalConfig.MAX_SUPPORTED_ANIMATION_VERSION } }
