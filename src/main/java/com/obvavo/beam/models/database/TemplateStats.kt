/*
 * Parcelable per-key counts of template opens and uses, all defaulted.
 */
package com.obvavo.beam.models.database

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class TemplateStats(
    override var key: String = "",
    var timesOpened: Int = 0,
    var timesUsed: Int = 0
): Parcelable, HasKey
