/*
 * Parcelable category record. Every field has a default, so it can be built empty, and new
 * instances start active with type CATEGORY.
 */
package com.obvavo.beam.models.database

import android.os.Parcelable
import com.google.firebase.database.Exclude
import kotlinx.android.parcel.Parcelize

@Parcelize
data class Category (
    @Exclude
    override var key: String = "",
    var name: String = "",
    var categoryType: CategoryType = CategoryType.CATEGORY,
    override var active: Boolean = true
): Parcelable, Activable
