/*
 * Parcelable wrapper around one authorization string, which is written and read back as a single
 * string.
 */
package com.obvavo.beam.models.gr

import android.os.Parcel
import android.os.Parcelable

data class GrAuthorization(
    val authorization: String,
): Parcelable {
    class Creator : Parcelable.Creator<GrAuthorization> {
        /**
         * Fails with a NullPointerException if the parcel holds a null string at this position.
         */
        override fun createFromParcel(parcel: Parcel) = GrAuthorization(parcel.readString()!!)
        override fun newArray(size: Int): Array<GrAuthorization?> = arrayOfNulls(size)
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(authorization)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<GrAuthorization> = Creator()
    }
}
