/*
 * HashTag is a named tag with a key and an active flag, and it is active unless set otherwise. The
 * `key` field carries Firebase's `Exclude` annotation. The tag is parcelled as key, then name,
 * then `active` as an int of 1 or 0. `Creator` reads these back in the same order, treating any
 * nonzero int as active.
 */
package com.obvavo.beam.models.database

import android.os.Parcel
import android.os.Parcelable
import com.google.firebase.database.Exclude

data class HashTag(
    @field:Exclude
    override var key: String = "",
    var name: String = "",
    override var active: Boolean = true) : Parcelable, Activable {

    class Creator : Parcelable.Creator<HashTag> {
        override fun createFromParcel(`in`: Parcel): HashTag {
            // The two strings use `!!`, so a null written for either would throw here.
            return HashTag(`in`.readString()!!,
                `in`.readString()!!,
                `in`.readInt() != 0)
        }

        override fun newArray(size: Int): Array<HashTag?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<HashTag> = Creator()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(key)
        parcel.writeString(name)
        parcel.writeInt(if (active) 1 else 0)
    }
}
