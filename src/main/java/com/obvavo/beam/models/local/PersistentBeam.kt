/*
 * Holds one Beam in the nullable slot that matches its subtype, and getBeam reads it back;
 * Firebase's Exclude keeps getBeam out of serialized data.
 */
package com.obvavo.beam.models.local

import com.obvavo.beam.models.database.Beam
import com.obvavo.beam.models.database.Draft
import com.obvavo.beam.models.database.PublishedBeam
import com.obvavo.beam.models.database.Template
import com.obvavo.beam.models.database.Tutorial
import com.google.firebase.database.Exclude

data class PersistentBeam(var publishedBeam: PublishedBeam? = null,
                          var draft: Draft? = null,
                          var template: Template? = null,
                          var tutorial: Tutorial? = null) {

    /**
     * Fills only the matching slot, so a Beam subtype not listed here leaves all four slots null.
     */
    constructor(beam: Beam) : this() {
        when (beam) {
            is PublishedBeam -> publishedBeam = beam
            is Draft -> draft = beam
            is Template -> template = beam
            is Tutorial -> tutorial = beam
        }
    }

    @Exclude
    fun getBeam(): Beam {
        // Returns the first non-null slot in the order published, draft, template, tutorial; if
        // all are null, the cast throws.
        return (publishedBeam
                ?: draft
                ?: template
                ?: tutorial) as Beam
    }
}
