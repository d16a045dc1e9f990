/*
 * A Parcelable Beam with tutorial defaults: a 1080 by 1080 size and key "Tutorial".
 */
package com.obvavo.beam.models.database

import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonIgnore
import com.google.firebase.database.Exclude
import kotlinx.android.parcel.Parcelize

@Parcelize
data class Tutorial(
    override var jsonStorageRef: String = "",
    override var name: String = "Tutorial",
    override var premium: Boolean = false,
    override var width: Int = 1080,
    override var height: Int = 1080,
    override var version: Int = 0,
    override var key: String = "Tutorial"
) : Parcelable, Beam {

    /**
     * Keeps the inherited Beam ratio but marks it ignored by both Jackson and Firebase, so it is
     * not serialized.
     */
    override val ratio: String
        @JsonIgnore
        @Exclude
        get() = super.ratio

    /**
     * Mirrors key, and Jackson skips it.
     */
    @get:JsonIgnore
    override val templateKey get() = key
}
