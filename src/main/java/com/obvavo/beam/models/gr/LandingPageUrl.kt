/*
 * Describes a landing-page URL that belongs to an autofunnel id and is classified by its type
 * string. It is Parcelable so it can be passed between Android components. The three is-type flags
 * compare type against private constants, and the Parcel constructor reads back the four strings
 * in the same order writeToParcel writes them.
 */
package com.obvavo.beam.models.gr

import android.os.Parcel
import android.os.Parcelable

data class LandingPageUrl(

        val autofunnelId: String,
        val metaTitle: String,
        val url: String,
        val type: String) : Parcelable {

    /**
     * The comparison ignores case, so "LANDINGS" also counts as a landings type. A type that
     * matches none of the three constants leaves all three flags false.
     */
    val isLandingsType: Boolean
        get() = type.equals(TYPE_LANDINGS, true)

    val isOfferType: Boolean
        get() = type.equals(TYPE_OFFER, true)

    val isConfirmType: Boolean
        get() = type.equals(TYPE_CONFIRM, true)

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(autofunnelId)
        writeString(metaTitle)
        writeString(url)
        writeString(type)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<LandingPageUrl> = object : Parcelable.Creator<LandingPageUrl> {
            override fun createFromParcel(source: Parcel): LandingPageUrl = LandingPageUrl(source)
            override fun newArray(size: Int): Array<LandingPageUrl?> = arrayOfNulls(size)
        }

        private const val TYPE_LANDINGS = "landings"
        private const val TYPE_OFFER = "offerPages"
        private const val TYPE_CONFIRM = "confirm"
    }

    /**
     * The read order must mirror writeToParcel: autofunnelId, metaTitle, url, then type. A null
     * string makes the !! operator throw.
     */
    private constructor(source: Parcel) : this(
        source.readString()!!,
        source.readString()!!,
        source.readString()!!,
        source.readString()!!
    )

}
