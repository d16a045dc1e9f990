/*
 * Holds a webinar's name and start time as a string, parcels both in that order, and exposes the
 * start as a Joda DateTime.
 */
package com.obvavo.beam.models.gr

import android.os.Parcel
import android.os.Parcelable
import org.joda.time.DateTime

data class Webinar(
        val name: String = "",
        val startsOn: String = ""
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Webinar> = Creator()
    }

    class Creator : Parcelable.Creator<Webinar> {
        override fun createFromParcel(parcel: Parcel) = Webinar(
                parcel.readString()!!,
                parcel.readString()!!
        )

        override fun newArray(size: Int) = arrayOfNulls<Webinar>(size)
    }

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(startsOn)
    }

    /**
     * Parsed anew on every read, so startsOn must be a string Joda's DateTime accepts; a bad value
     * throws here.
     */
    val startsOnDate: DateTime
        get() = DateTime(startsOn)
}
