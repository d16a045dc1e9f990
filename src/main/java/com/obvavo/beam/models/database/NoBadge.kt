/*
 * A `Badge` subtype that holds only a download URL, empty by default.
 */
package com.obvavo.beam.models.database

data class NoBadge(override var downloadUrl: String = "") : Badge()
