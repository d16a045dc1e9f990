/*
 * Badge holding a file reference and creation time; the downloadUrl getter is excluded from
 * Firebase.
 */
package com.obvavo.beam.models.database

import com.google.firebase.database.Exclude

data class DefaultBadge(
    var fileRef: String = "",
    var createdAt: Long = 0L,
    @get:Exclude
    override var downloadUrl: String = ""
): Badge()
