/*
 * A Badge that also carries a key; all fields default, allowing empty construction.
 */
package com.obvavo.beam.models.database

import com.google.firebase.database.Exclude

data class UserBadge(
    @field:Exclude override var key: String = "",
    override var downloadUrl: String = ""
) : Badge(), HasKey
