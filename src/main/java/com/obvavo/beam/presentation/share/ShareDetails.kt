/*
 * Carries a name and a description between Android components by writing both strings into a
 * Parcel and rebuilding them through CREATOR.
 */
package com.obvavo.beam.presentation.share

import android.os.Parcel
import android.os.Parcelable

data class ShareDetails(val name: String, val description: String) : Parcelable {

    /**
     * Reads the fields in the same order that writeToParcel writes them, name then description, so
     * changing either order would swap the values.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(description)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ShareDetails> {
        override fun createFromParcel(parcel: Parcel): ShareDetails {
            return ShareDetails(parcel)
        }

        override fun newArray(size: Int): Array<ShareDetails?> {
            return arrayOfNulls(size)
        }
    }


}
