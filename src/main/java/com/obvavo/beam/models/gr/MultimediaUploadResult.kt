/*
 * Carries the details of one uploaded multimedia file and lets Android pass it between components
 * as a Parcelable. writeToParcel writes the six fields in declaration order, and
 * Creator.createFromParcel reads them back in that same order, so the two must change together.
 */
package com.obvavo.beam.models.gr

import android.os.Parcel
import android.os.Parcelable

data class MultimediaUploadResult(

        val fileId: String,
        val size: Long,
        val name: String,
        val url: String,
        val extension: String,
        val type: String
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MultimediaUploadResult> = Creator()
    }

    class Creator : Parcelable.Creator<MultimediaUploadResult> {
        /**
         * Every string read is asserted non-null, so a parcel with a null in any of these slots
         * throws instead of building the object.
         */
        override fun createFromParcel(parcel: Parcel) = MultimediaUploadResult(
                parcel.readString()!!,
                parcel.readLong(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!
        )

        override fun newArray(size: Int) = arrayOfNulls<MultimediaUploadResult>(size)
    }

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(fileId)
        parcel.writeLong(size)
        parcel.writeString(name)
        parcel.writeString(url)
        parcel.writeString(extension)
        parcel.writeString(type)
    }
}
